/*
 * Rebuilds the fragment's list cells with the true flag, posted to the list view once the games
 * thread has split the games.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$19$1 implements Runnable {
    final GameListFragment$19 owner;

    GameListFragment$19$1(GameListFragment$19 owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.fragment.getListView().rebuildCells(true);
    }
}
