/*
 * Handles one step of a batch of game creations. Each outcome is counted in analytics, and a
 * created game is opened unless the batch was cancelled. Either way, pendingGameIndex is advanced
 * and createNextGame is called to continue the batch. The analytics label depends on
 * newInstallPending.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class GameListFragment$22 implements Callback {
    final GameListFragment fragment;

    GameListFragment$22(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        Game game = (Game) result;
        if (this.fragment.newInstallPending) {
            ServiceLocator.getAnalytics().countEvent("game_creation", "newinstall_modal_fb", "succeeded", "facebook", null, null, null);
        } else {
            ServiceLocator.getAnalytics().countEvent("game_creation", "react_modal_2", "succeeded", null, null, null, null);
        }
        // A null game or a cancelled batch skips the launch but still moves on to the next item.
        if (!this.fragment.batchCancelled && game != null) {
            this.fragment.showDialog(GameListDialogType.LaunchingGame.ordinal());
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), this.fragment.gameCallback);
        }
        // Both onSuccess and onError end here, so a failed creation does not halt the batch.
        onRequestFinished();
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        // Failures are logged only outside the new-install flow; each too-many-games code logs its
        // own reason.
        if (!this.fragment.newInstallPending) {
            // Each too-many-games code gets its own reason, and any other code is logged as
            // rejected.
            if (code == ErrorCode.TooManyGames) {
                ServiceLocator.getAnalytics().countEvent("game_creation", "react_modal_2", "failed", "too_many_games_current_user", null, null, null);
            } else if (code == ErrorCode.TooManyGamesInvite) {
                ServiceLocator.getAnalytics().countEvent("game_creation", "react_modal_2", "failed", "too_many_games_opponent", null, null, null);
            } else {
                ServiceLocator.getAnalytics().countEvent("game_creation", "react_modal_2", "failed", "rejected", null, null, null);
            }
        }
        onRequestFinished();
    }

    /**
     * The index is bumped before createNextGame runs, so that call sees the next position.
     */
    private void onRequestFinished() {
        this.fragment.pendingGameIndex++;
        this.fragment.createNextGame();
    }
}
