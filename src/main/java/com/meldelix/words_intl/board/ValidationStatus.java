package com.meldelix.words_intl.board;

/** ValidationStatus for move validation */
public enum ValidationStatus {
	/**
	 * MoveResult carries this status; the two Invalid values keep placement failures apart from
	 * word failures.
	 */
	Valid,
	InvalidPlacement,
	InvalidWord
}
