package com.meldelix.wfframework.ui.gameslist;

/**
 * A create-games listener that is also told whether the social network is connected when the
 * view is set up.
 */
public interface GameListPresenter extends CreateGamesListener {

    void onConnected();

    void onDisconnected();
}
