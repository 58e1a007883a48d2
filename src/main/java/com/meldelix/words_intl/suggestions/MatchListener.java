package com.meldelix.words_intl.suggestions;

import com.meldelix.words_intl.board.Turn;

/**
 * Callback type for a MatchState, registered through setListener.
 */
public interface MatchListener {
	public void onProgress(int value_i);
	public void onUpdate();
	public void onResult(Turn turn_i);
}
