/*
 * Passes the game center's current game to the callback, reading the field when it runs rather
 * than when it was posted.
 */
package com.meldelix.wfframework.appmodel;

final class GameLoadTaskSuccess implements Runnable {
    final GameLoadTask task;

    GameLoadTaskSuccess(GameLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.callback.onSuccess(task.gameCenter.currentGame);
    }
}
