/*
 * Runnable, posted by its enclosing timer task, that turns pull-to-refresh back on for the
 * fragment's list view.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$34$1 implements Runnable {
    GameListFragment$34$1(final GameListFragment$34 it) {
        this.timerTask = it;
    }

    @Override
    public final void run() {
        this.timerTask.fragment.getListView().setPullEnabled(true);
    }

    private final GameListFragment$34 timerTask;
}
