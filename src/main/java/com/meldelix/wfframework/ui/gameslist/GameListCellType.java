/*
 * Lists each kind of row the game list can show and maps it to the layout resource to inflate for
 * it. Several headers share the list header layout, and the finished, declined and tied inline
 * rows share one inline layout. For these rows the cell type, not the layout, tells them apart.
 * CelebrityBanner and Hidden carry 0 in place of a layout id.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.LayoutIds;

public enum GameListCellType {
	CustomDialogHeader(LayoutIds.customDialogHeader),
	YourMoveHeader(LayoutIds.listHeader),
	TheirMoveHeader(LayoutIds.listHeader),
	GameOverHeader(LayoutIds.listHeader),
	SettingsButton(LayoutIds.settingsButton),
	Dashboard(LayoutIds.dashboard),
	SocialMedia(LayoutIds.socialMedia),
	FacebookButton(LayoutIds.facebookButton),
	TwitterButton(LayoutIds.twitterButton),
	Welcome(LayoutIds.welcome),
	WaitingForMoves(LayoutIds.waitingForMoves),
	Copyright(LayoutIds.copyright),
	SupportLink(LayoutIds.supportLink),
	CreateGameHeader(LayoutIds.createGameHeader),
	CreateGame(LayoutIds.createGame),
	YourMoveGame(LayoutIds.yourMoveGame),
	YourMoveGameInline(LayoutIds.yourMoveGameInline),
	YourMoveSearchingGame(LayoutIds.yourMoveSearchingGame),
	TheirMoveGame(LayoutIds.theirMoveGame),
	TheirMoveGameInline(LayoutIds.theirMoveGameInline),
	BeatYouGame(LayoutIds.beatYouGame),
	YouBeatGame(LayoutIds.youBeatGame),
	DeclinedYouGame(LayoutIds.declinedYouGame),
	YouDeclinedGame(LayoutIds.youDeclinedGame),
	FinishedGameInline(LayoutIds.finishedGameInline),
	DeclinedGameInline(LayoutIds.finishedGameInline),
	YouTiedGame(LayoutIds.youTiedGame),
	YouTiedGameInline(LayoutIds.finishedGameInline),
	OOSGame(LayoutIds.oosGame),
	SuggestedFriend(LayoutIds.suggestedFriend),
	SuggestedFriendInline(LayoutIds.suggestedFriendInline),
	LonleyUXSingle(LayoutIds.lonelyUxSingle),
	LonleyUXMulti(LayoutIds.lonelyUxMulti),
	GameCreationLimit(LayoutIds.gameCreationLimit),
	CelebrityBanner(0),
	WebviewHeader(LayoutIds.webviewHeader),
	GameLobbyWebView(LayoutIds.gameLobbyWebView),
	LeaderboardHeader(LayoutIds.leaderboardHeader),
	Leaderboard(LayoutIds.leaderboard),
	Hidden(0);

	private final int ordinalValue;
	private int resourceId;

	/**
	 * Runs once for each constant when the enum class loads, and ordinal() is already assigned by
	 * then, so ordinalValue equals the constant's declaration index.
	 */
	GameListCellType(int resId) {
		ordinalValue = ordinal();
		resourceId = resId;
	}

	/**
	 * Returns 0 for CelebrityBanner and Hidden, and 0 is not a valid Android resource id.
	 */
	public final int getResourceId() {
		return resourceId;
	}

}
