package com.meldelix.wfframework.ui.game;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * WFGameActivity ignores every open call after the first until it resumes; closeGame has no such
 * guard.
 */
public interface GameNavigator extends DialogRegistrar
{
    /**
     * Open the menu
     */
    public void openMainMenu();

    /**
     * Open a URL
     * 
     * @param url
     */
    public void openUrl(String url);

    /**
     * Close the game
     */
    public void closeGame();

    /**
     * Open the create game activity.
     */
    public void openCreateGame();

    /**
     * Open suggested friends when game is complete
     */
    public void openSuggestedFriends();

    /**
     * Open facebook invite when a game is complete
     */
    public void openInviteFriends();

}
