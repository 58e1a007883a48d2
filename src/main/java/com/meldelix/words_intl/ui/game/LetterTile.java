/*
 * Moves and draws a rack tile, choosing how to draw it from its state: states 0 and 5 go through a
 * matrix scaled by scale2, state 1 through drawTile, and the rest through drawLetter. moveTo and
 * snapBackTo record start and end points, zero elapsed and set animationState to 1 before choosing
 * state 3 or 4. settle sets animationState 2, which reset reports. containsPoint accepts hits only
 * while animationState is 0.
 */
package com.meldelix.words_intl.ui.game;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.meldelix.wfframework.ServiceLocator;

public final class LetterTile extends AnimatedTile {
    public LetterTile(TileRenderer renderer, int index, int scaledTileSize) {
        super(renderer, index, scaledTileSize, null);
    }
    
    public void draw(Canvas canvas) {        
        if (getState() == 0 || getState() == 5) {
            float scale = scale2;
            int inset = 0;
            // On a phone, the tile shrinks by base over padded size and
            // is inset by half the padding; base 40 and padded 48 give scale 40/48 and inset 4.
            if (!ServiceLocator.isTablet()) {
                scale = scale * host.getTileSize() / host.getSlotWidth();
                inset = (int) Math.ceil((host.getSlotWidth() - host.getTileSize()) / 2.0);
            }
            // The pre-concatenated steps first move the tile to its position less the inset, then
            // scale it about center.
            matrix.reset();
            matrix.preTranslate(center.x,  center.y);
            matrix.preScale(scale, scale);
            matrix.preTranslate(- center.x, -center.y);
            matrix.preTranslate(positionX - inset, positionY - inset);
            host.drawMatrixTile(canvas, getLerpDuration(), matrix); 
        } else if (state == 1) {
            // State 1 is set by startDrag; a tile that isAvailable shows label, otherwise
            // resourceName is passed.
            host.drawTile(canvas, isAvailable() ? label : resourceName, size, getX(), getY());
        } else {
        	host.drawLetter(canvas, typeId, size, label, getX(), getY(), state == 1);
        }
    }
    public void resetTo(int x, int y) {
    	scale2 = 1.0f;
        state = 0;
        setPosition(x, y);
    }
    
    public void animateScaleTo(int power_scale, int size) {
        state = 5;
        scale2 = 1.0f;
        // On a phone, scale2 becomes scaled size over base size, so 30 over 40 gives 0.75; the two
        // arguments become the position.
        if (!ServiceLocator.isTablet()) {
            scale2 = (float) host.getScaledTileSize()/ host.getTileSize();
        }        
        setPosition(power_scale, size);
    }
    
    public void moveTo(final float endX, final float endY) {
        // Unlike snapBackTo, moveTo resets scale2 to 1 before starting.
        scale2 = 1f;
    	this.startX = this.positionX;
        this.startY = this.positionY;
        this.endX = endX;
        this.endY = endY;
        this.elapsed = 0;
        this.animationState = 1;
        state = 3;
    }
    
    public void snapBackTo(final float endX, final float endY) {
    	this.startX = this.positionX;
        this.startY = this.positionY;
        this.endX = endX;
        this.endY = endY;
        this.elapsed = 0;
        this.animationState = 1;
        state = 4;
    }

    /**
     * animationState 2 makes reset() return true; scale2 starts from 0.
     */
    public void settle(final float interval, final boolean appearing, final boolean hold) {
        this.animationState = 2;
        this.phase = 0;
        this.elapsed = 0;
        this.scale2 = 0;
        this.holdDuration = interval;
        this.isCompleted = appearing;
        this.isInteractive = hold;
    }
    
    @Override
    public boolean reset() {
    	return animationState == 2;
    }
    
    @Override
    public boolean containsPoint(final int x, final int y) {
        // Hits count only while animationState is 0; the moveTo, snapBackTo and settle paths set it
        // non-zero.
        return bounds.contains(x, y) && animationState == 0;
    }
    
    public boolean isNear(final int x, final int y) {
        // Grows bounds by 30 pixels on each side, so bounds from 100 to 140 accept 70 through 170.
        return new Rect(bounds.left - 30, bounds.top - 30, bounds.right + 30, bounds.bottom + 30).contains(x, y);
    }
    
    public void startDrag(int centerX, int centerY) {
        state = 1;
        setCenter(centerX, centerY);
    }
    
    public void startHold(int centerX, int centerY) {
        state = 2;
        setCenter(centerX, centerY);
    }

    public void getTileSize() {
        // Only clears label; nothing is returned.
        this.label = null;
    }
}
