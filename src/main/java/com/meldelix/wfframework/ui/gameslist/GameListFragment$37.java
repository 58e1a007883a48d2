/*
 * Callback for a game creation without analytics events: success closes the creating-game dialog
 * and loads the new game with the fragment's gameCallback; failure closes the dialog and picks an
 * error message.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$37 implements Callback {
    GameListFragment$37(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        // Expects a non-null Game, since its id is read directly.
        final Game gameToLoad = (Game)result;
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameToLoad.getId(), this.fragment.gameCallback);
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        // UserNotFound uses the local not-found title and message and ignores errorMessage; any
        // other code shows errorMessage under the game-creation error title.
        if (error == ErrorCode.UserNotFound)
        {
            this.fragment.showError(this.fragment.getStringResource(StringIds.userNotFoundTitle), this.fragment.getStringResource(StringIds.userNotFoundMessage));
        }
        else
        {
            if (error == ErrorCode.TooManyGames)
            {
                ServiceLocator.getAnalytics();
            }
            this.fragment.showError(this.fragment.getStringResource(StringIds.gameCreationErrorTitle), errorMessage);
        }
    }

    private final GameListFragment fragment;
}
