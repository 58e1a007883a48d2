/*
 * Resets the list for a full reload: hides the footer, clears the adapter cache, turns
 * pull-to-refresh back on, then refreshes and syncs with the flag true.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$7 implements Runnable {
    GameListFragment$7(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.getListener().hideFooter();
        this.fragment.getListView().clearAdapterCache();
        this.fragment.getListView().setPullEnabled(true);
        this.fragment.refreshAndSync(true);
    }

    private final GameListFragment fragment;
}
