package com.meldelix.words_intl.ui.game;

import android.graphics.Rect;

/**
 * Events from the board surface (and its rack and swap dialogs) to its host, plus the queries it
 * asks back: layout, rack bounds, whether a cell is open and which tile lies on it.
 */
public interface WordsSurfaceCallbacks {
	void onTileReturned();

	void onDragEnd();

	void onTileGrabbed();

	/** The rack sits in its own container that is shown. */
	boolean isRackVisible();

	void onDragStart();

	void onNookLayout();

	/** A tile went back to the rack at slot index. */
	void onTileMoved(int tileId, int index);

	/** A tile was dropped on the board cell (x, y). */
	void onTilePlaced(int tileId, int x, int y);

	/** The tiles picked in the swap dialog. */
	void swapTiles(LetterTile aletterTile[]);

	boolean isCellOpen(int x, int y);

	int getTileIdAt(int x, int y);

	void onRelayoutDone();

	void onSwapDialogClosed();

	boolean isWideLayout();

	Rect getRackBounds();
}
