package com.meldelix.wfframework.ui.gameslist;

/**
 * Keeps a reference to the owning fragment and implements f from com.facebook.a without adding
 * members.
 */
final class GameListFragment$26 implements com.facebook.a.f {
    final GameListFragment fragment;

    GameListFragment$26(GameListFragment fragment) {
        this.fragment = fragment;
    }
}
