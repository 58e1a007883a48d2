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
		// Ids continue after the framework GameDialogType's: with its 15 values, SkipTurn is 15. Appending
		// keeps existing ids; reordering changes them.
		return com.meldelix.wfframework.ui.game.GameDialogType.values().length + ordinal();
	}
}
