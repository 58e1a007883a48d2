/*
 * Releases the preferences once if either the application_loaded or the games_list_loaded profile
 * is present. The first check wins, so there is a single release even when both exist.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;

final class GameListFragment$16 implements Runnable {
    final GameListFragment fragment;

    GameListFragment$16(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (ServiceLocator.getPreferences().hasProfile("application_loaded")) {
            ServiceLocator.getPreferences().release();
        } else if (ServiceLocator.getPreferences().hasProfile("games_list_loaded")) {
            ServiceLocator.getPreferences().release();
        }
    }
}
