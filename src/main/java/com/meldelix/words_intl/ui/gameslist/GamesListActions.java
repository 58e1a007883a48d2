/*
 * Events a games list reports: create, refresh, and a game removed or tapped, identified by id.
 */
package com.meldelix.words_intl.ui.gameslist;

public interface GamesListActions {
    void onCreateGame();

    void onDataRefresh();

    void onGameRemoved(long gameId);

    void onGameTapped(long gameId);
}
