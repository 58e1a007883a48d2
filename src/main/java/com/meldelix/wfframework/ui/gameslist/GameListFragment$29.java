/*
 * Runnable that shows the create-game prompt dialog, identified by the CreateGamePrompt constant's
 * ordinal in GameListDialogType.
 */
package com.meldelix.wfframework.ui.gameslist;

final class GameListFragment$29 implements Runnable {
    GameListFragment$29(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void run() {
        this.fragment.showDialog(GameListDialogType.CreateGamePrompt.ordinal());
    }

    private final GameListFragment fragment;
}
