package com.meldelix.wfframework.ui.gameslist;

/**
 * Resets the list view before calling access$2700 on the fragment.
 */
final class GameListFragment$18 implements Runnable {
    final GameListFragment fragment;

    GameListFragment$18(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.getListView().resetHeader();
        GameListFragment.access$2700(this.fragment);
    }
}
