package com.meldelix.words_intl.ui.game;

public interface GameEventListener {
	public void onTileEvent(int i, int j, int k, String s);
	public void onTileEvent(int i, int j, int k);
}
