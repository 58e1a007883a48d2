package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.GameListView2;

/**
 * Game list view with prompt, invite and fragment-binding hooks.
 */
public interface GameListFragmentActions extends GameListView2 {
    /** Opens the SMS invite popup (request code 2007). */
    void openSmsInvite();

    /** Opens the celebrity tournament page. */
    void showCelebrityTournament();

    void setFragment(WordsGameListFragment wordsGameListFragment);

    /** Opens the no-turn suggestions screen (request code 2005). */
    void openNoTurn();

    void showSettings(boolean withStack);

    /** Goes on with game creation after the game-creation-limit prompt. */
    void onCreateGamesClicked();
}
