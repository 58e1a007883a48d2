package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.ui.game.GameListener;

/**
 * Adds one navigation callback; implementers must also satisfy GameListener.
 */
public interface WordsGameListener extends GameListener {
	void onNavigationRequested();
}
