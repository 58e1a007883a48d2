package com.meldelix.words_intl.ui.game;

/**
 * The game screen asks its activity to show the no-turn screen (NoTurnActivity).
 */
public interface WordsGameListener {
	void onNoTurnRequested();
}
