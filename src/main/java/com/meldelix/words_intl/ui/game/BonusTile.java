/*
 * Board tile placed at a fixed position and drawn as a letter whose selected flag comes from the
 * constructor's enabled argument.
 */
package com.meldelix.words_intl.ui.game;

import android.graphics.Canvas;

/**
 * A tile drawn on the board at a fixed position.
 */
public final class BonusTile extends AnimatedTile {
    protected boolean selected;
    public BonusTile(TileRenderer renderer, int index, int scaledTileSize, String text, int x, int y, boolean enabled) {
        super(renderer, index, scaledTileSize, text);
        this.setPosition(x, y);
        selected = enabled;
    }

    public void draw(Canvas canvas) {
        host.drawLetter(canvas, typeId, size, label, getX(), getY(), selected);
    }
}
