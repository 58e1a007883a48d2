/*
 * Dialog kinds whose request codes are the ordinal plus 1000, e.g. Error gives 1002.
 */
package com.meldelix.wfframework.ui.gameslist;

public enum DialogType {
	CreateGame,
	ConfirmNewGame,
	Error;

	public final int getCode() {
		return ordinal() + 1000;
	}
}
