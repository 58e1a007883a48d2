package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.request.ThreadMode;

/**
 * Runs after a sync with a logged-in user: fetches the user's stored data (stats, inventory and
 * locale), and DefaultGameCenter$6$1 pushes the app's language when the stored locale differs.
 */
final class GameSyncRefreshTask implements Runnable {
    final DefaultGameCenter gameCenter;

    GameSyncRefreshTask(GameSyncCallback parent) {
        gameCenter = parent.gameCenter;
    }

    @Override
    public final void run() {
        gameCenter.requestTurn(new DefaultGameCenter$6$1(this), ThreadMode.BackgroundThread);
    }
}
