/*
 * Maps each Screen value to the Activity class the app registered for it, so shared code can look
 * up which Activity to start for a screen without naming concrete classes. One instance is built
 * when the class loads and is handed out by getInstance. Every per-screen setter writes into one
 * HashMap through setActivity, and every matching getter reads it back through getActivity. A
 * getter returns null until its setter has run, and a later set for the same screen replaces the
 * earlier class.
 */
package com.meldelix.wfframework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class ActivityRegistry {
	
	/**
	 * Created eagerly during class initialization, so getInstance never returns null.
	 */
	private static final ActivityRegistry instance = new ActivityRegistry();
	
	public static ActivityRegistry getInstance()
	{
		return instance;
	}
	
	/**
	 * Holds at most one entry per screen; values may be null because setActivity does not check
	 * the class argument.
	 */
	private Map<Screen, Class<? extends Activity>> activities;
	
	private ActivityRegistry()
	{
		this.activities = new HashMap<Screen, Class<? extends Activity>>();
	}
	
	/**
	 * Returns null both for a null key and for a screen that was never registered, so callers
	 * cannot tell the two cases apart from the result.
	 */
	private Class<? extends Activity> getActivity(Screen key)
	{
		return key == null ? null : this.activities.get(key);
	}

	/**
	 * A null key is silently ignored; a null activity is stored, which makes the later getter
	 * return null just as it would for an unregistered screen.
	 */
	private void setActivity(Screen key, Class<? extends Activity> activity)
	{
		if(key != null) {
			this.activities.put(key, activity);
		}
	}
	
	/**
	 * Each public get/set pair from here on forwards to getActivity or setActivity with one fixed
	 * Screen constant, e.g. setMainActivity(X) followed by getMainActivity() returns X until
	 * another setMainActivity call.
	 */
	public final Class<? extends Activity> getMainActivity()
	{
		return this.getActivity(Screen.Main);
	}
	
	public final void setMainActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Main, activity);
	}
	
	public final Class<? extends Activity> getGameActivity()
	{
		return this.getActivity(Screen.Game);
	}
	
	public final void setGameActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Game, activity);
	}
	
	public final Class<? extends Activity> getGameListActivity()
	{
		return this.getActivity(Screen.GameList);
	}
	
	public final void setGameListActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.GameList, activity);
	}
	
	public final Class<? extends Activity> getChatActivity()
	{
		return this.getActivity(Screen.Chat);
	}
	
	public final void setChatActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Chat, activity);
	}
	
	public final Class<? extends Activity> getLoginActivity()
	{
		return this.getActivity(Screen.Login);
	}
	
	public final void setLoginActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Login, activity);
	}
	
	public final Class<? extends Activity> getCustomizeActivity()
	{
		return this.getActivity(Screen.Customize);
	}
	
	public final void setCustomizeActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Customize, activity);
	}

	public final Class<? extends Activity> getCoinStoreActivity()
	{
		return this.getActivity(Screen.CoinStore);
	}
	
	public final void setCoinStoreActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.CoinStore, activity);
	}
	
	public final Class<? extends Activity> getOptionsActivity()
	{
		return this.getActivity(Screen.Options);
	}
	
	public final void setOptionsActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Options, activity);
	}
	
	public final Class<? extends Activity> getSettingsActivity()
	{
		return this.getActivity(Screen.Settings);
	}

	public final void setSettingsActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Settings, activity);
	}

	public final Class<? extends Activity> getUserAccountSettingsActivity() {
		return this.getActivity(Screen.UserAccountSettings);
	}
	
	public final void setUserAccountSettingsActivity(Class<? extends Activity> activity) {
		this.setActivity(Screen.UserAccountSettings, activity);
	}

	public final Class<? extends Activity> getTwitterActivity()
	{
		return this.getActivity(Screen.Twitter);
	}	

	public final void setTwitterActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Twitter, activity);
	}	

	public final Class<? extends Activity> getCreateGamesActivity()
	{
		return this.getActivity(Screen.CreateGames);
	}
	
	public final void setCreateGamesActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.CreateGames, activity);
	}

	public final Class<? extends Activity> getHelpActivity()
	{
		return this.getActivity(Screen.Help);
	}
	
	public final void setHelpActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Help, activity);
	}


	public final Class<? extends Activity> getHelpTabletActivity()
	{
		return this.getActivity(Screen.HelpTablet);
	}
	
	public final void setHelpTabletActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.HelpTablet, activity);
	}

	public final Class<? extends Activity> getTermsOfServiceActivity()
	{
		return this.getActivity(Screen.TermsOfService);
	}	
	
	public final void setTermsOfServiceActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.TermsOfService, activity);
	}
	
	public final void setUserAccountSupportActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.UserAccountSupport, activity);
	}
	
	public final void setWebsiteActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Website, activity);
	}
	
	public final Class<? extends Activity> getSearchUserActivity()
	{
		return this.getActivity(Screen.SearchUser);
	}
	
	public final void setSearchUserActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.SearchUser, activity);
	}
	
	public final Class<? extends Activity> getNewInstallUXSearchUserActivity()
	{
		return this.getActivity(Screen.NewInstallUXSearchUser);
	}
	
	public final void setNewInstallUXSearchUserActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.NewInstallUXSearchUser, activity);
	}

	/**
	 * The setter comes before its getter here, but both use Screen.ContactList, so the order of
	 * declaration has no effect.
	 */
	public final void setContactListActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.ContactList, activity);
	}
	
	public final Class<? extends Activity> getContactListActivity()
	{
		return this.getActivity(Screen.ContactList);
	}
	
	public final void setFacebookContactsActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.FacebookContacts, activity);
	}
	
	public final Class<? extends Activity> getFacebookContactsActivity()
	{
		return this.getActivity(Screen.FacebookContacts);
	}
	
	public final void setGwfSyncActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.GwfSync, activity);
	}

	public final void setStoreActivity (Class<? extends Activity> activity)
	{
		this.setActivity(Screen.Store, activity);
	}
	
	/**
	 * Declared as Class<?> rather than Class<? extends Activity>, so callers get the same stored
	 * class but must cast it where an Activity class is expected.
	 */
	public final Class<?> getStoreActivity()
	{
		return this.getActivity(Screen.Store);
	}
	
	public final void setDebugStoreActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.DebugStore, activity);
	}
	
	public final void setGenericWebActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.GenericWebActivity, activity);
	}
	
	public final void setLapsedUserActivity(Class<? extends Activity> activity)
	{
		this.setActivity(Screen.LapsedUserActivity, activity);
	}
	
	/**
	 * Same widened Class<?> return type as getStoreActivity; the NPSSurvey, ToolTip, Leaderboard
	 * and FindSomeoneNew getters below follow the same pattern.
	 */
	public final Class<?> getLapsedUserActivity()
	{
		return this.getActivity(Screen.LapsedUserActivity);
	}

    public final void setNPSSurveyActivity(Class<? extends Activity> activity)
    {
        this.setActivity(Screen.NPSSurvey, activity);
    }

    public final Class<?> getNPSSurveyActivity()
    {
        return this.getActivity(Screen.NPSSurvey);
    }
     
    public final void setToolTipActivity(Class<? extends Activity> activity)
    {
        this.setActivity(Screen.ToolTip, activity);
    }

    public final Class<?> getToolTipActivity()
    {
        return this.getActivity(Screen.ToolTip);
    }
    public final void setLeaderboardActivity(Class<? extends Activity> activity)
    {
        this.setActivity(Screen.Leaderboard, activity);
    }

    public final Class<?> getLeaderboardActivity()
    {
        return this.getActivity(Screen.Leaderboard);
    }

    public final void setFindSomeoneNewActivity(Class<? extends Activity> activity)
    {
    	this.setActivity(Screen.FindSomeoneNew, activity);
    }
    
    public final Class<?> getFindSomeoneNewActivity()
    {
    	return this.getActivity(Screen.FindSomeoneNew);
    }
}
