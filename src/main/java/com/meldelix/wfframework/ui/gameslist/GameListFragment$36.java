/*
 * Handles a game creation by user name from a new-install modal, recording succeeded or failed
 * analytics under the newinstall_modal_gwf_2 label with a user_name source. Success closes the
 * creating-game dialog and opens the game through the session model. Failure closes the dialog and
 * shows an error.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$36 implements Callback {
    GameListFragment$36(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        final Game gameToLoad = (Game)result;
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_gwf_2", "succeeded", "user_name", (String)null, (String)null, (String)null);
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameToLoad.getId(), this.fragment.gameCallback);
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        // The failure event is counted before the error code is examined, so it is recorded for
        // every error.
        ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_gwf_2", "failed", "user_name", (String)null, (String)null, (String)null);
        // UserNotFound shows the local not-found title and message instead of the server text and
        // returns early; every other code falls through to the generic game-creation error.
        if (error == ErrorCode.UserNotFound)
        {
            ServiceLocator.getAnalytics();
            this.fragment.showError(this.fragment.getStringResource(StringIds.userNotFoundTitle), this.fragment.getStringResource(StringIds.userNotFoundMessage));
            return;
        }
        if (error == ErrorCode.TooManyGames)
        {
            ServiceLocator.getAnalytics();
        }
        else if (error == ErrorCode.TooManyGamesInvite)
        {
            ServiceLocator.getAnalytics();
        }
        this.fragment.showError(this.fragment.getStringResource(StringIds.gameCreationErrorTitle), errorMessage);
    }

    private final GameListFragment fragment;
}
