/*
 * Reports a checkbox toggle with its new state and list position.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface GameCheckedListener {
	void onGameChecked(boolean isChecked, int position);
}
