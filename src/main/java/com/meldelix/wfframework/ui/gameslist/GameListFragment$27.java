/*
 * Opens the networking layer's optional dialog with a GameListRefreshCallback set to refresh,
 * passing true as the last argument when no user is signed in or the user has no friends.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;

final class GameListFragment$27 implements Runnable {
    GameListFragment$27(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        ServiceLocator.getNetworking().openDialogOptional(this.fragment.getSafeContext(), new GameListRefreshCallback(this.fragment, true), ((ServiceLocator.getNetworking().getUser() == null) || (!ServiceLocator.getNetworking().getUser().hasFriends())));
    }

    private final GameListFragment fragment;
}
