/*
 * Runnable that shows the stored message as a short Toast on the fragment's safe context; the
 * message is fixed when the task is built.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.widget.Toast;

final class GameListFragment$30 implements Runnable {
    GameListFragment$30(final GameListFragment it, final String value) {
        this.fragment = it;
        this.message = value;
    }

    @Override
    public final void run() {
        Toast.makeText(this.fragment.getSafeContext(), this.message, Toast.LENGTH_SHORT).show();
    }

    private final GameListFragment fragment;
    private final String message;
}
