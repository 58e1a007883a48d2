/*
 * Lists the screens the app knows by name; ActivityRegistry uses these constants as map keys when
 * it records which Activity class serves each screen.
 */
package com.meldelix.wfframework;

public enum Screen 
{
	Main,
	Game,
	Chat,
	Login,
	Customize,
	CoinStore,
	Options,
	Settings,
	UserAccountSettings,
	Twitter,
	CreateGames,
	Help,
	HelpTablet,
	TermsOfService,
	UserAccountSupport,
	Website,
	SearchUser,
	NewInstallUXSearchUser,
	ContactList,
	GameList,
	FacebookContacts,
	FindSomeoneNew,
	GwfSync,
	Store,
	DebugStore,
	Leaderboard,
	LeaderDetails,
	GenericWebActivity,
	LapsedUserActivity,
	NPSSurvey,
	ToolTip,	
}
