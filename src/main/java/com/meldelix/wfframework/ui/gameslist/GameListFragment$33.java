/*
 * Callback for a game creation that, on success, closes the creating-game dialog and opens the new
 * game through the session model with the fragment's gameCallback. On failure it closes the same
 * dialog and shows the server message under the game-creation error title.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$33 implements Callback {
    GameListFragment$33(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast to Game and its id is read without a null check, so this path expects
        // a game.
        final Game gameToLoad = (Game)result;
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(gameToLoad.getId(), this.fragment.gameCallback);
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        if (error == ErrorCode.TooManyGames)
        {
            ServiceLocator.getAnalytics();
        }
        this.fragment.dismissDialog(GameListDialogType.CreatingGame.ordinal());
        this.fragment.showError(this.fragment.getStringResource(StringIds.gameCreationErrorTitle), errorMessage);
    }

    private final GameListFragment fragment;
}
