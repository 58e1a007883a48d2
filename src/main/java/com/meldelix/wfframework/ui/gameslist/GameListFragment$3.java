/*
 * Runnable wrapper that calls the fragment's onNoNetworkRetry when run, holding only the fragment
 * reference.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$3 implements Runnable {
    GameListFragment$3(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.onNoNetworkRetry();
    }

    private final GameListFragment fragment;
}
