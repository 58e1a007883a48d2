package com.meldelix.wfframework.ui.gameslist;

/**
 * Resets the list view header, then shows the refreshing indicator.
 */
final class GameListFragment$18 implements Runnable {
    final GameListFragment fragment;

    GameListFragment$18(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.getListView().resetHeader();
        this.fragment.showRefreshingIndicator();
    }
}
