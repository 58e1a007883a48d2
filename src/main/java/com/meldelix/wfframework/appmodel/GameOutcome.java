/*
 * Lists the outcomes a game can have, plus an OutOfSync state.
 */
package com.meldelix.wfframework.appmodel;

public enum GameOutcome {
	Draw, YouWon, TheyWon, YouResigned, TheyResigned, YouDeclined, TheyDeclined, OutOfSync
}
