package com.meldelix.words_intl.ui.game;

import android.graphics.Rect;

/**
 * Events from the board surface to its host, plus the queries it asks back: drag enabled, tile at
 * a cell and rack bounds.
 */
public interface WordsSurfaceCallbacks {
	void onRackRefresh();

	void onTilesCleared();

	void onDragEnded();

	boolean isDragEnabled();

	void onBoardChanged();

	void onInvalidDrop();

	void onTileDropped(int i, int j);

	void onTileMoved(int i, int j, int k);

	void onTilesSelected(LetterTile aletterTile[]);

	boolean hasTileAt(int i, int j);

	int getTileIdAt(int i, int j);

	void onZoomStart();

	void onZoomEnd();

	Rect getRackBounds();
}
