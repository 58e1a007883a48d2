/*
 * TimerTask that asks the fragment to schedule a refresh, then posts a task through
 * fragment.handler that re-enables pull after 5005 ms; the handler must already be set.
 */
package com.meldelix.wfframework.ui.gameslist;

import java.util.TimerTask;

final class GameListFragment$34 extends TimerTask {

    GameListFragment$34(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.scheduleRefresh();
        this.fragment.handler.postDelayed(new GameListFragment$34$1(this), 5005L);
    }

    final GameListFragment fragment;
}
