package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.GameListView2;

/**
 * Game list view with prompt, invite and fragment-binding hooks.
 */
public interface GameListFragmentActions extends GameListView2 {
    void onPromptDismissed();

    void onPromptShown();

    void setFragment(WordsGameListFragment wordsGameListFragment);

    void showNoTurnUserExperience();

    void showSmsInvite();
}
