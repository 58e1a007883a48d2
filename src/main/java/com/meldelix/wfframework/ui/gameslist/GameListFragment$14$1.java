/*
 * A thread whose only work is posting a cell rebuild onto the game list view, so the rebuild
 * itself runs on the UI thread.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$14$1 extends Thread {
    final GameListFragment$14 owner;

    GameListFragment$14$1(GameListFragment$14 owner) {
        this.owner = owner;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        this.owner.fragment.gameListView.post(new GameListFragment$14$1$1(this));
    }
}
