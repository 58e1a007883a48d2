/*
 * Starts a forced sync through SyncScheduler with the fragment's context.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.appmodel.sync.SyncScheduler;

final class GameListFragment$20 implements Runnable {
    final GameListFragment fragment;

    GameListFragment$20(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The instance returned here is not kept; startSync is called statically.
        SyncScheduler.getInstance();
        SyncScheduler.startSync(this.fragment.getSafeContext(), PollType.Force);
    }
}
