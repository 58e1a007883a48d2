/*
 * Bubble placement around its anchor cell: first word picks the side, second the shift.
 */
package com.meldelix.words_intl.ui.game;

public enum BubbleDirection {
	UpLeft,
	UpRight,
	DownLeft,
	DownRight,
	LeftUp,
	LeftDown,
	RightUp,
	RightDown;
}
