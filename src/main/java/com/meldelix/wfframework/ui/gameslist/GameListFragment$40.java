package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$40 implements Runnable {
    GameListFragment$40(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        // Clears the rows first, then notifies so the view redraws empty.
        this.fragment.getListView().clearList();
        this.fragment.getListView().notifyDataChanged();
    }

    private final GameListFragment fragment;
}
