package com.meldelix.words_intl.ui.game;

/**
 * Letter picked for a blank tile placed at (row, col), or the pick cancelled (SelectLetterDialog).
 */
public interface GameEventListener {
	public void onLetterSelected(int tileId, int row, int col, String letter);
	public void onLetterCancelled(int tileId, int row, int col);
}
