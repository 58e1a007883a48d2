/*
 * Makes one game current for the game center. It announces the change, syncs if the center is
 * ready, looks the game up, builds a model and stores it in gameCenter.currentGame, then reports
 * back. If the model cannot be built, the stored game is marked OutOfSync and currentGame ends up
 * null. The callback is called later on the main thread through GameLoadTaskSuccess or
 * GameLoadTaskFailure, not inside run.
 */
package com.meldelix.wfframework.appmodel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.topic.EventBus;
import com.meldelix.wfframework.appmodel.topic.GameUpdateTopic;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.request.ThreadMode;

final class GameLoadTask implements Runnable {
    final DefaultGameCenter gameCenter;
    final long gameId;
    final Callback callback;

    GameLoadTask(DefaultGameCenter gameCenter, long gameId, Callback callback) {
        this.gameCenter = gameCenter;
        this.gameId = gameId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The pre-set topic carries the game that is current before the swap.
        EventBus.getInstance().publish(new GameUpdateTopic("message-topic-game-pre-set", gameCenter.currentGame));

        if (gameCenter.isReady()) {
            gameCenter.sync();
        }

        ServiceLocator.getPreferences().beginTiming();
        Game rawGame = gameCenter.getGame(gameId);
        ServiceLocator.getPreferences().beginTiming();

        if (com.meldelix.wfframework.ServiceLocator.getSessionModel().isLoggedIn() && rawGame != null) {
            // Listeners hear of the game only when a user is logged in and the game exists.
            DefaultGameCenter.notifyGameChanged(gameCenter, rawGame.getGameId(), ThreadMode.CurrentThread);

            ServiceLocator.getPreferences().beginTiming();
        }

        GameModel gameModel = null;

        try {
            gameModel = gameCenter.buildModel(gameId);

            ServiceLocator.getPreferences().beginTiming();

            if (com.meldelix.wfframework.ServiceLocator.getMainModel().isOnline()) {
                ServiceLocator.getPreferences().beginTiming();
            }
        } catch (Throwable error) {
            Log.e("WFDefaultGameCenter", "Failed to construct game manager: " + error.getLocalizedMessage());

            // Catching Throwable sends errors as well as exceptions down this path.
            com.meldelix.wfframework.ServiceLocator.getConfigStore().updateGame(gameId, -1, DisplayState.OutOfSync, null,-1, null, null);

            final String info = "Game " + gameId + " went out of sync while making current. Reason " + error.getLocalizedMessage();
            ServiceLocator.getAnalytics();
            String[] details = {"Description", "Game went out of sync:" + info};
        }

        // Assigned even on failure, so a failed load clears the previous current game.
        gameCenter.currentGame = gameModel;

        // Without a callback, nothing is posted and the game-set topic is not published either.
        if (callback != null) {
            if (gameModel != null) {
                new Handler(Looper.getMainLooper()).post(new GameLoadTaskSuccess(this));

                EventBus.getInstance().publish(new GameUpdateTopic("message-topic-game-set", gameCenter.currentGame));
            } else {
                new Handler(Looper.getMainLooper()).post(new GameLoadTaskFailure(this));
            }
        }

        ServiceLocator.getPreferences().endTiming();
    }
}
