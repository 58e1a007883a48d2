/*
 * Callback for a game creation that closes the creating-game dialog whatever the outcome. On
 * success it may force a list refresh and then opens the game through the session model with the
 * fragment's gameCallback; on failure it shows errorMessage under the game-creation error title
 * for every error code.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$4 implements Callback {
    GameListFragment$4(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a non-null Game, since its id is read with no check.
        final Game gameToLoad = (Game)result;
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        if (com.meldelix.wfframework.ServiceLocator.isTablet())
        {
            // Refreshed only on a tablet; the game is loaded either way.
            this.fragment.forceRefresh();
        }
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameToLoad.getId(), this.fragment.gameCallback);
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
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
