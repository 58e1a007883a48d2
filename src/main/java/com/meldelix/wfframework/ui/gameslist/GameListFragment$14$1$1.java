/*
 * Rebuilds the game list view's cells with the true flag when run from the view's message queue.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$14$1$1 implements Runnable {
    final GameListFragment$14$1 owner;

    GameListFragment$14$1$1(GameListFragment$14$1 owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.owner.fragment.gameListView.rebuildCells(true);
    }
}
