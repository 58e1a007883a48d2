/*
 * Lists the main-screen tabs, pairing each with the container view id its fragment goes into and
 * building that fragment through the words fragment factory.
 */
package com.meldelix.words_intl.ui.launch;

import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.WordsFragmentFactory;

/**
 * Tabs of the main screen, each with the id of the container view that holds
 * its fragment.
 */
enum MainTab {
    GameList(R.id.main_game_list_container),
    Settings(R.id.main_settings_container),
    Help(R.id.main_help_container),
    CelebrityTournament(R.id.main_ct_container);

    /**
     * Id of the view that hosts this tab's fragment, set once per constant by the constructor.
     */
    public int containerId;

    MainTab(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Builds a new fragment on each call; the switch has no default, so a constant without a case
     * would yield null.
     */
    public final DialogHostFragment getFragment() {
        DialogHostFragment fragment = null;
        switch (this) {
        case GameList:
            fragment = WordsFragmentFactory.getInstance().createGameListFragment();
            break;
        case Help:
            fragment = WordsFragmentFactory.getInstance().createHelpFragment();
            break;
        case Settings:
            fragment = WordsFragmentFactory.getInstance().newSettingsMenuFragment();
            break;
        case CelebrityTournament:
            fragment = WordsFragmentFactory.getInstance().createCelebrityTournamentFragment();
            break;
        }
        return fragment;
    }
}
