/*
 * Builds the framework's screen fragments through one replaceable factory object. An app can
 * subclass FragmentFactory, pass its object to setInstance, and code that calls
 * getInstance().createX() for an instance method then receives the app's fragments. Static methods
 * always construct the framework class named in their body, whatever instance is installed. The
 * three stub methods return null unless a subclass overrides them, so their callers must handle
 * null.
 */
package com.meldelix.wfframework;

import com.meldelix.wfframework.ui.base.BillingFragment;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.chat.ChatFragment;
import com.meldelix.wfframework.ui.common.CelebrityTournamentFragment;
import com.meldelix.wfframework.ui.common.HelpFragment;
import com.meldelix.wfframework.ui.common.HelpTabletFragment;
import com.meldelix.wfframework.ui.common.TermsOfServiceFragment;
import com.meldelix.wfframework.ui.common.ToolTipFragment;
import com.meldelix.wfframework.ui.common.TwitterFragment;
import com.meldelix.wfframework.ui.common.UserAccountSupportFragment;
import com.meldelix.wfframework.ui.common.WebsiteFragment;
import com.meldelix.wfframework.ui.facebook.FacebookContactsFragment;
import com.meldelix.wfframework.ui.facebook.GWFRenameFragment;
import com.meldelix.wfframework.ui.game.BaseGameFragment;
import com.meldelix.wfframework.ui.gameslist.ContactListFragment;
import com.meldelix.wfframework.ui.gameslist.CreateGamesFragment;
import com.meldelix.wfframework.ui.gameslist.GameListFragment;
import com.meldelix.wfframework.ui.gameslist.LapsedUserFragment;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXFragment;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXGWFFragment;
import com.meldelix.wfframework.ui.gameslist.NewInstallUXSearchUserFragment;
import com.meldelix.wfframework.ui.gameslist.SearchUserFragment;
import com.meldelix.wfframework.ui.login.GWFSyncFragment;
import com.meldelix.wfframework.ui.login.UserLoginFragment;
import com.meldelix.wfframework.ui.login.BaseLoginFragment;
import com.meldelix.wfframework.ui.settings.CoinStoreFragment;
import com.meldelix.wfframework.ui.settings.SettingsFragment;
import com.meldelix.wfframework.ui.settings.UserAccountSettingsFragment;
import com.meldelix.wfframework.ui.store.DebugStoreFragment;

public class FragmentFactory {

	/**
	 * Starts as a plain FragmentFactory; setInstance swaps it for every later getInstance call.
	 */
	private static FragmentFactory instance = new FragmentFactory();
	
	public static FragmentFactory getInstance(){
		return instance;
	}
	
	/**
	 * Stores the argument without a null check, so passing null makes getInstance return null.
	 */
	public static void setInstance(FragmentFactory fragmentFactory) {
		FragmentFactory.instance = fragmentFactory;
	}

	/**
	 * For the login fragment
	 */
	public BaseLoginFragment createLoginFragment(){
		// The declared return type is the BaseLoginFragment parent, so an override can supply a
		// different login fragment.
		return new UserLoginFragment();
	}
	
	/**
	 * For Website Fragment
	 */
	public static WebsiteFragment createWebsiteFragment() {
		// Static, so a subclass installed with setInstance cannot change what this returns; the
		// same holds for every static create method in this class.
		return new WebsiteFragment();
	}
	
	/**
	 * UserAccount support Fragment
	 */
	public static UserAccountSupportFragment createUserAccountSupportFragment() {
		return new UserAccountSupportFragment();
	}
	
	/**
	 * For Twitter Fragment
	 */
	public TwitterFragment createTwitterFragment() {
		return new TwitterFragment();
	}
	
	/**
	 * For Help Fragment
	 */
	public HelpFragment createHelpFragment() {
		return new HelpFragment();
	}
	
	/**	
	 * For Celebrity Tournament Fragment
	 */
	public static CelebrityTournamentFragment createCelebrityTournamentFragment() {
		return new CelebrityTournamentFragment();
	}
	
	/**
	 * For HelpTablet Fragment
	 */
	public static HelpTabletFragment createHelpTabletFragment() {
		return new HelpTabletFragment();
	}
	
	/**
	 * For Settings Stub; none by default
	 */
	public DialogHostFragment createSettingsStub() {
		// Null is the default result; a subclass that overrides this decides which settings stub,
		// if any, exists.
		return null;
	}

	/**
	 * For UserAccountSettings Fragment
	 */
	public static UserAccountSettingsFragment createUserAccountSettingsFragment() {
		return new UserAccountSettingsFragment();
	}

	/**
	 * For SettingsFragment
	 */
	public static SettingsFragment createSettingsFragment(){
		return new SettingsFragment();
	}
	
	/**
	 * For Debug StoreFragment
	 */
	public static DebugStoreFragment createDebugStoreFragment(){
		return new DebugStoreFragment();
	}
	
	/**
	 * For the debug store view
	 */
	public static BillingFragment createDebugStoreView(){
		// Builds the same class as createDebugStoreFragment and only widens the declared type to
		// BillingFragment.
		return new DebugStoreFragment();
	}
	
	/**
	 * For CoinStore fragment
	 */
	public static CoinStoreFragment createCoinStoreFragment(){
		return new CoinStoreFragment();
	}
	
	/**
	 * For Term of Service
	 */
	public static TermsOfServiceFragment createTermsOfServiceFragment() {
		return new TermsOfServiceFragment();
	}
	
	/**
	 * For rename Fragment
	 */
	public GWFRenameFragment createGWFRenameFragment(){
		return new GWFRenameFragment();
	}
	
	/**
	 * For GWF sync Fragment
	 */
	public static GWFSyncFragment createGWFSyncFragment(){
		return new GWFSyncFragment();
	}
	
	/**
	 * For Chat Fragment
	 */
	public ChatFragment createChatFragment(){
		return new ChatFragment();
	}
	
	/**
	 * For search user fragment
	 */
	public SearchUserFragment createSearchUserFragment(){
		return new SearchUserFragment();
	}
	
	/**
	 * For GameList fragment
	 */
	public GameListFragment createGameListFragment(){
		return new GameListFragment();
	}
	
	/**
	 * For create game fragment
	 */
	public CreateGamesFragment createCreateGamesFragment()
	{
		return new CreateGamesFragment();
	}
	
	/**
	 * For create Contact list Fragment
	 */
	public ContactListFragment createContactListFragment()
	{
		return new ContactListFragment();
	}
	
	/**
	 * For Facebook Contacts
	 */
	public FacebookContactsFragment createFacebookContactsFragment()
	{
		return new FacebookContactsFragment();
	}
	
	/**
	 * For fragment Stub; none by default
	 */
	public DialogHostFragment createFragmentStub(){
		// Returns null by default, like createSettingsStub and createGameStub.
		return null;
	}
	
	/**
	 * For GameStub; none by default
	 */
	public BaseGameFragment createGameStub(){
		return null;
	}
	
	/**
	 * For Lapsed User Dialog
	 */
	public static DialogHostFragment createLapsedUserFragment()
	{
		// Each dialog factory from here on returns a concrete fragment typed as
		// DialogHostFragment, so callers rely only on that base type.
		return new LapsedUserFragment();
	}
	
    /**
     * For Tool Tip Dialog
     */
    public static DialogHostFragment createToolTipFragment()
    {
        return new ToolTipFragment();
    }

	/**
	 * For NewInstallUX Dialog
	 */
	public static DialogHostFragment createNewInstallUXFragment() {
		return new NewInstallUXFragment();
	}
	
	/**
	 * For NewInstallUXSearchUser Dialog
	 */
	public static DialogHostFragment createNewInstallUXSearchUserFragment() {
		return new NewInstallUXSearchUserFragment();
	}
	
	/**
	 * For NewInstallUXGWF Dialog
	 */
	public static DialogHostFragment createNewInstallUXGWFFragment() {
		return new NewInstallUXGWFFragment();
	}
}
