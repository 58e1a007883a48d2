/*
 * Dialogs the game list fragment can show, used as dialog ids through ordinal(), as
 * GameListRefreshCallback does for Progress and MergeRequest; inserting or reordering constants
 * changes those ids.
 */
package com.meldelix.wfframework.ui.gameslist;

/**
 * Dialog Ids for the Game List fragment.
 */
public enum GameListDialogType
{
	LoggingOut,
	Refreshing,
	DbReset,
	Progress,
	AppReboot,
	CreateGamePrompt,
	CreateGameNotifPrompt,
	CreatingGame,
    LaunchingGame,
	NoNetwork,
	NoNetworkPrompt,
	TosPrompt,
	ClientUpgrade, 
	Merging,
	MergeConfirm,
	MergeRequest,
	MergeFailure,
	MergeSuccess,
	Error,
	AnotherGameLanguagePrompt,
    TwitterInvite,
    TwitterSuccess,
    CustomServerDialog,
    SuggestedFriend,
    FacebookAuthMethod,
    CreateGameUserNamePrompt,
    CreateGameFacebookUserPrompt,
    CreateGameNewInstallUX
    ;
}
