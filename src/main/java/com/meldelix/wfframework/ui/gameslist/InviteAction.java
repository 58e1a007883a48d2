/*
 * Five actions an invite step can take: create game, error, invite, start prompt, or no details.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum InviteAction {
	CreateGame,
	Error,
	Invite,
	StartGamePrompt,
	NoDetails
}
