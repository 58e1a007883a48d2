package com.meldelix.words_intl.ui.game;

public enum GameDialogType {
	SkipTurn,
	Calculating,
	SettingTheme,
	ConsumingTilePile,
	CalculatingWordStrength,
	NetworkError,
	NudgeRequest,
	SelectLetter,
	PassDialog,
	ResignDialog,
	Invite,
	CreateGameNoTurnUserNamePrompt,
	CreateGameNoTurnFacebookUserPrompt,
	CelebrityWordOMeter,
	CelebrityFiveWordsDialog,
	CreateGameLapserUXInvitationPrompt;
	public final int getTypeId() {
		// Ids continue after BaseDialogType's: with 10 base values, SkipTurn is 10. Appending
		// keeps existing ids; reordering changes them.
		return com.meldelix.wfframework.ui.game.BaseDialogType.values().length + ordinal();
	}
}
