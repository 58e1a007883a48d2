/*
 * Handles a random-opponent game creation. Success closes the creating-game dialog, records one
 * succeeded analytics event labelled by the first pending new-install flag that is set, and opens
 * the game only once it has an opponent. Failure records a failed event when the bonus flag is
 * set, closes the dialog and shows the server message.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$35 implements Callback {
    GameListFragment$35(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        final Game gameToLoad = (Game)result;
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        // Flags are checked in the order newInstallPending, bonusPending, facebookPending, so only
        // the first one set labels the event; with none set, the event uses the plain random label
        // with a value of 1.
        if (this.fragment.newInstallPending)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_dialog", "succeeded", "random", (String)null, (String)null, (String)null);
        }
        else if (this.fragment.bonusPending)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_gwf_1", "succeeded", "random", (String)null, (String)null, (String)null);
        }
        else if (this.fragment.facebookPending)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_gwf_2", "succeeded", "random", (String)null, (String)null, (String)null);
        }
        else
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", "random", "succeeded", (String)null, (String)null, "1", (String)null);
        }
        // A null game, or one still without an opponent, is not opened, and the user stays on the
        // list.
        if ((gameToLoad != null) && (gameToLoad.hasOpponent()))
        {
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameToLoad.getId(), this.fragment.gameCallback);
        }
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        if (error == ErrorCode.TooManyGames)
        {
            ServiceLocator.getAnalytics();
        }
        if (this.fragment.bonusPending)
        {
            ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_gwf_1", "failed", "random", (String)null, (String)null, (String)null);
        }
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        this.fragment.showError(this.fragment.getStringResource(StringIds.gameCreationErrorTitle), errorMessage);
    }

    private final GameListFragment fragment;
}
