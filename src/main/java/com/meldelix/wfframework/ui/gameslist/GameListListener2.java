package com.meldelix.wfframework.ui.gameslist;

/**
 * Clicks on the game list's own cells, as GameListAdapter2 reports them to its listener.
 */
public interface GameListListener2 {

    void onFacebookClicked();

    void onTwitterClicked();

    void onSmsInviteClicked();

    void onCopyrightClicked();

    void onSupportClicked();

    void onCreateGameClicked();

    void onDeleteGame(long gameId);
}
