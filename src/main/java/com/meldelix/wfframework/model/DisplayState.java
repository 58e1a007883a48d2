/*
 * Enumerates the states a game can be shown in, and gives each one a fixed integer value.
 */
package com.meldelix.wfframework.model;

public enum DisplayState {
	Unknown(0),
	Matchmaking(1),
	YourMove(2),
	TheirMove(3),
	YouWon(4),
	TheyWon(5),
	DeclinedInvite(6),
	Draw(7),
	OutOfSync(8),
	Hidden(9);

	/**
	 * Scans values() in order and returns the first match. An unmatched value such as 10 gives
	 * null, not Unknown.
	 */
	public static DisplayState fromValue(int value) {
		for (DisplayState state : values()) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return null;
	}

	private int value;

	DisplayState(int value) {
		this.value = value;
	}

	public final int getValue() { return value; }
}
