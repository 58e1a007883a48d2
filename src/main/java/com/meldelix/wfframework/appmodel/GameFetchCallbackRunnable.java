/*
 * Carries one sync payload into a config store transaction and applies its moves through the
 * parent callback's game center, passing false as applyMoves' flag.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.model.SyncPayload;

final class GameFetchCallbackRunnable implements Runnable {
    final GameFetchCallback parent;
    final SyncPayload syncPayload;

    GameFetchCallbackRunnable(GameFetchCallback parent, SyncPayload syncPayload) {
        this.parent = parent;
        this.syncPayload = syncPayload;
    }

    @Override
    public final void run() {
        parent.gameCenter.applyMoves(syncPayload.getMoves(), false);
    }
}
