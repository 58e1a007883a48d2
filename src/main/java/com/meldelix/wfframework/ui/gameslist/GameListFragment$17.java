/*
 * Handles a failed games-list load. It hides the refreshing indicator, prompts about the network
 * when none is available, dispatches the games-list tracking event and counts a failed load.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.wfframework.perf.Tracking;

final class GameListFragment$17 implements Runnable {
    final GameListFragment fragment;

    GameListFragment$17(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.hideRefreshingIndicator();
        if (!FileUtils2.isNetworkAvailable(this.fragment.getSafeContext())) {
            this.fragment.showDialog(GameListDialogType.NoNetworkPrompt.ordinal());
        }
        ServiceLocator.getStorage().dispatchEvent(this.fragment.getSafeContext(), Tracking.GAMES_LIST);
        // The first failure after launch is counted as cold_start and clears launched; later
        // failures count as background, each with a value of "1".
        if (this.fragment.launched) {
            this.fragment.launched = false;
            ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "game_load", "cold_start", "failed", null, "1", null);
            return;
        }
        ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "game_load", "background", "failed", null, "1", null);
    }
}
