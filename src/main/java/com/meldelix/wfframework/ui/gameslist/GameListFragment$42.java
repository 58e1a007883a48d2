/*
 * Runnable wrapper that calls the fragment's refreshDelegate when run, holding only the fragment
 * reference.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$42 implements Runnable {
    GameListFragment$42(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.refreshDelegate();
    }

    private final GameListFragment fragment;
}
