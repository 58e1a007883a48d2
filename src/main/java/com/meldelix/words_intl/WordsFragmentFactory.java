/*
 * Maps each framework screen request to a Words fragment, building a new instance on every call
 * and keeping no state of its own. Four overrides (login, user search, contact list, Facebook
 * contacts) ask ComponentLocator.isTablet() at call time and return the tablet class when it is
 * true; the other five always return the same class. The static new* methods are called directly
 * by Words code rather than through the framework's create* hooks. The last four of them expose
 * only the DialogHostFragment type, so callers needing the concrete class must cast.
 */
package com.meldelix.words_intl;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.chat.ChatFragment;
import com.meldelix.wfframework.ui.common.HelpFragment;
import com.meldelix.wfframework.ui.facebook.FacebookContactsFragment;
import com.meldelix.wfframework.ui.game.BaseGameFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.gameslist.GameListFragment;
import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.words_intl.ui.chat.WordsChatFragment;
import com.meldelix.words_intl.ui.facebook.WordsFacebookContactsFragment;
import com.meldelix.words_intl.ui.facebook.WordsFacebookContactsFragmentTablet;
import com.meldelix.words_intl.ui.findsomeone.FindSomeoneFragment;
import com.meldelix.words_intl.ui.game.SelectThemeFragment;
import com.meldelix.words_intl.ui.game.WordsGameFragment;
import com.meldelix.words_intl.ui.gameslist.NoTurnFragment;
import com.meldelix.words_intl.ui.gameslist.WordsContactListFragmentPhone;
import com.meldelix.words_intl.ui.gameslist.WordsContactListFragmentTablet;
import com.meldelix.words_intl.ui.gameslist.WordsCreateGamesFragment;
import com.meldelix.words_intl.ui.gameslist.WordsGameListFragment;
import com.meldelix.words_intl.ui.gameslist.WordsHelpFragment;
import com.meldelix.words_intl.ui.gameslist.WordsMenuFragment;
import com.meldelix.words_intl.ui.gameslist.WordsSearchUserFragment;
import com.meldelix.words_intl.ui.gameslist.WordsSearchUserFragmentTablet;
import com.meldelix.words_intl.ui.login.WordsUserLoginFragment;
import com.meldelix.words_intl.ui.login.WordsUserLoginFragmentTablet;
import com.meldelix.words_intl.ui.settings.WordsSettingsMenuFragment;
import com.meldelix.words_intl.ui.smsinvite.SMSInviteFragment;
import com.meldelix.words_intl.ui.smsinvite.SMSInvitePopupFragment;

/**
 * The Words app's fragment factory, installed by WordsApplication.createFragmentFactory. The
 * framework's screens get the Words fragments from it (the tablet ones on XLARGE screens), and
 * the Words screens get their own fragments from its new* methods.
 */
public class WordsFragmentFactory extends FragmentFactory {

    /**
     * The installed factory, which is this class once WordsApplication has started.
     */
    public static WordsFragmentFactory getInstance() {
        // The cast throws ClassCastException if the installed factory is some other
        // FragmentFactory subclass; no instance is cached here, so each call reads the framework's
        // current one.
        return (WordsFragmentFactory) FragmentFactory.getInstance();
    }

    public static WordsFragmentFactory getWordsInstance() {
        // Gives exactly what getInstance gives, under a second name.
        return getInstance();
    }

    @Override
    public BaseLoginFragment createLoginFragment() {
        // The check runs on every call, so the variant follows the device each time a login screen
        // is built; both classes must stay BaseLoginFragment subtypes.
        if (ComponentLocator.isTablet()) {
            return new WordsUserLoginFragmentTablet();
        }
        return new WordsUserLoginFragment();
    }

    @Override
    public HelpFragment createHelpFragment() {
        return new WordsHelpFragment();
    }

    @Override
    public ChatFragment createChatFragment() {
        return new WordsChatFragment();
    }

    @Override
    public SearchUserFragment createSearchUserFragment() {
        // Same phone or tablet choice as login; swapping in another class needs it to extend
        // SearchUserFragment.
        if (ComponentLocator.isTablet()) {
            return new WordsSearchUserFragmentTablet();
        }
        return new WordsSearchUserFragment();
    }

    @Override
    public BaseGameFragment createGameStub() {
        // The framework's game screen gets the Words game fragment, which drives WordsGameView and
        // holds the current turn's laid tiles.
        return new WordsGameFragment();
    }

    @Override
    public GameListFragment createGameListFragment() {
        return new WordsGameListFragment();
    }

    @Override
    public CreateGamesFragment createCreateGamesFragment() {
        return new WordsCreateGamesFragment();
    }

    @Override
    public ContactListFragment createContactListFragment() {
        // Unlike the other pairs, the phone variant here is its own Phone class, not the plain
        // name.
        if (ComponentLocator.isTablet()) {
            return new WordsContactListFragmentTablet();
        }
        return new WordsContactListFragmentPhone();
    }

    @Override
    public FacebookContactsFragment createFacebookContactsFragment() {
        // Tablet check again; a new fragment per call, so any state must be restored by the
        // caller.
        if (ComponentLocator.isTablet()) {
            return new WordsFacebookContactsFragmentTablet();
        }
        return new WordsFacebookContactsFragment();
    }

    public static WordsSettingsMenuFragment newSettingsMenuFragment() {
        return new WordsSettingsMenuFragment();
    }

    public static FindSomeoneFragment newFindSomeoneFragment() {
        return new FindSomeoneFragment();
    }

    public static NoTurnFragment newNoTurnFragment() {
        return new NoTurnFragment();
    }

    /**
     * Returned as DialogHostFragment, while the three methods above return their concrete types.
     */
    public static DialogHostFragment newMenuFragment() {
        return new WordsMenuFragment();
    }

    public static DialogHostFragment newSMSInviteFragment() {
        return new SMSInviteFragment();
    }

    public static DialogHostFragment newSMSInvitePopupFragment() {
        return new SMSInvitePopupFragment();
    }

    public static DialogHostFragment newSelectThemeFragment() {
        return new SelectThemeFragment();
    }
}
