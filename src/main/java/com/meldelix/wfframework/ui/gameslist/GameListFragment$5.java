/*
 * Runnable wrapper that calls the fragment's reloadData when run, holding only the fragment
 * reference.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$5 implements Runnable {
    GameListFragment$5(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.reloadData();
    }

    private final GameListFragment fragment;
}
