/*
 * Maps each main screen to a newly created fragment and checks whether an existing fragment
 * belongs to that screen, so callers can both build and recognise screens. Create-games and the
 * game stub come from the framework factory singleton, while settings comes from the
 * words-specific factory.
 */
package com.meldelix.words_intl.ui.launch;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.game.BaseGameFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.settings.SettingsFragment;
import com.meldelix.words_intl.WordsFragmentFactory;

enum MainScreen {
    Settings,
    Game,
    CreateGames;

    public final DialogHostFragment getFragment() {
        DialogHostFragment fragment = null;

        switch (this) {
        case CreateGames:
            fragment = FragmentFactory.getInstance().createCreateGamesFragment();
            break;
        case Game:
            fragment = FragmentFactory.getInstance().createGameStub();
            break;
        case Settings:
        // Settings shares the default branch, so any constant without its own case falls back to
        // the settings menu.
        default:
            fragment = WordsFragmentFactory.getInstance().newSettingsMenuFragment();
            break;
        }
        return fragment;
    }

    /**
     * Matching is by type, not identity: for example, any BaseGameFragment instance counts as
     * Game, whoever created it.
     */
    public final boolean matchesFragment(DialogHostFragment fragment) {
        boolean matches = false;
        switch (this) {
        case CreateGames:
            matches = fragment instanceof CreateGamesFragment;
            break;
        case Game:
            matches = fragment instanceof BaseGameFragment;
            break;
        case Settings:
        default:
            matches = fragment instanceof SettingsFragment;
            break;
        }
        return matches;
    }
}
