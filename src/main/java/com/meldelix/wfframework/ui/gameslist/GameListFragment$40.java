/*
 * Runnable that tells the fragment's list view its adapter data changed, so the list redraws from
 * current data.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$40 implements Runnable {
    GameListFragment$40(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.getListView().notifyAdapterChanged();
    }

    private final GameListFragment fragment;
}
