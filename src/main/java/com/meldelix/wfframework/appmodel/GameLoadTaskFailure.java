/*
 * Runs on the main thread to report a failed load: the callback gets CouldntMakeGameCurrent and a
 * localized message formatted with the task's game id.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.StringIds;

final class GameLoadTaskFailure implements Runnable {
    final GameLoadTask task;

    GameLoadTaskFailure(GameLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.callback.onError(ErrorCode.CouldntMakeGameCurrent,
                task.gameCenter.getContext().getString(StringIds.errorCouldntMakeGameCurrent, task.gameId));
    }
}
