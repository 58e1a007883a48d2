package com.meldelix.words_intl.board;

/** Move Type, a move can be one of the following types */
public enum MoveType {
	/**
	 * Move sorts tiles only for WordSubmit and prints tiles only for SwapTiles and WordSubmit.
	 */
	DeclineInvite,
	Resign,
	GameOver,
	SwapTiles,
	WordSubmit,
	SkipTurn
}
