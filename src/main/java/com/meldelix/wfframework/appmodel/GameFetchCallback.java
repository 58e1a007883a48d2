/*
 * Handles the response to a fetch of one game. onData applies any moves in the sync payload inside
 * a config store transaction, and onSuccess reads the game back from the config store by id and
 * passes it to the wrapped callback. onSuccess returns the stored row, so it reflects those moves
 * only if onData has already run.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;

import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.SyncPayload;

final class GameFetchCallback extends AppModelCallback {
    final DefaultGameCenter gameCenter;
    final long gameId;

    GameFetchCallback(DefaultGameCenter gameCenter, Context context, Callback callback, long gameId) {
        super(context, callback);
        this.gameCenter = gameCenter;
        this.gameId = gameId;
    }

    @Override
    public final void onData(Object data) {
        // The cast assumes the response data is a SyncPayload; any other type throws
        // ClassCastException here.
        SyncPayload payload = (SyncPayload) data;
        if (payload.getMoves().size() != 0) {
            ServiceLocator.getConfigStore().runInTransaction(new GameFetchCallbackRunnable(this, payload));
        }
    }

    @Override
    public final void onSuccess(Object data) {
        Game game = ServiceLocator.getConfigStore().getGameById(gameId);
        callback.onSuccess(game);
    }
}
