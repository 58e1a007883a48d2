/*
 * Rebuilds the game list view's cells with the false flag when the posted runnable runs on the
 * view's queue.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$25$1 implements Runnable {
    final GameListFragment$25 owner;

    GameListFragment$25$1(GameListFragment$25 owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.fragment.gameListView.rebuildCells(false);
    }
}
