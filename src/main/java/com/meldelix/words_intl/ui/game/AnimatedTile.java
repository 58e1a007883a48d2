/*
 * Holds the position and animation state of one tile drawn by a TileRenderer host, and advance
 * moves it on frame by frame. startMove begins a straight slide from the current top-left corner
 * to a target over the host's lerp duration. When animationState is 2, advance runs a phased pulse
 * instead: a hold, growth to 1.1, a dip to 0.85, then a return to 1.0, after which any
 * AnimationListener gets onAnimationEnd. Every position change goes through setPosition, which
 * rebuilds center and bounds from a tile size that depends on state, so state should be set before
 * positioning. maxDuration is static, so the most recently constructed tile's host sets the slide
 * duration for every tile.
 */
package com.meldelix.words_intl.ui.game;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.Animation;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.board.TileTypeList;

public abstract class AnimatedTile
{
    /**
     * Shared by every instance: each constructor overwrites it with its host's lerp duration, and
     * advance both clamps to it and divides by it.
     */
    private static float maxDuration = 0.0f;
    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;
    private Animation.AnimationListener animationListener;
    /**
     * Starts at Float.MAX_VALUE, and startMove resets it to 0 before a slide. During a pulse it
     * holds the time spent in the current phase.
     */
    protected float elapsed = Float.MAX_VALUE;
    /**
     * Counts pulse passes for interactive, non-completed tiles. It is clamped to 1, so sound 1001
     * plays only on the first pass.
     */
    protected int repeatCount = 0;
    protected TileRenderer host;
    protected String label;
    protected int typeId;
    protected int index;
    /**
     * Scale factor written by the pulse phases; it ends at exactly 1 when the pulse finishes.
     */
    protected float scale2;
    /**
     * 0 is idle, 1 is a slide started by startMove, 2 is the pulse. Any non-zero value makes
     * containsPoint report no hit.
     */
    protected int animationState;
    /**
     * Current pulse step, from 0 (hold) to 3; a value above 3 ends the pulse.
     */
    protected int phase;
    /**
     * Chooses which host size getTileSize returns. States 3 and 4 drop back to 0 when a slide
     * ends.
     */
    protected int state;
    protected Point center;
    protected Matrix matrix;
    protected Rect bounds;
    protected int positionX;
    protected int positionY;
    protected String resourceName;
    protected int size;
    /**
     * Seconds spent in pulse phase 0 before scaling starts.
     */
    protected float holdDuration;
    /**
     * Together with isInteractive, chooses which sound, if any, plays when the hold ends.
     */
    protected boolean isCompleted;
    protected boolean isInteractive;

    public AnimatedTile(TileRenderer host, int index, int type, String label)
    {
        this.host = host;
        // Uppercased through LocaleUtils; a null label stays null.
        this.label = (label != null) ? LocaleUtils.toUpperCaseForLocale(label) : null;
        typeId = type;
        this.index = index;
        scale2 = 1.0f;
        animationState = 0;
        state = 0;
        this.center = new Point();
        this.matrix = new Matrix();
        this.bounds = new Rect();
        this.positionX = 0;
        this.positionY = 0;

        // Copies letter and count from the tile type table. The returned tile is dereferenced, so
        // type must be one TileTypeList knows.
        Tile tile = TileTypeList.getTileType(type);
        this.resourceName = tile.letter;
        this.size = tile.count;

        maxDuration = host.getLerpDuration();
    }

    final void setAnimationListener(Animation.AnimationListener animationListener)
    {
        this.animationListener = animationListener;
    }

    /**
     * Adds deltaTime to the running animation and returns true while a slide or pulse is active.
     * It returns false only when idle.
     */
    public final boolean advance(float deltaTime)
    {
        boolean retVal = true;
        int startPhase;
        if (this.animationState == 1)
        {
            this.elapsed += deltaTime;
            // Clamping makes the lerp factor exactly 1 on the last frame, so the tile lands on its
            // target.
            if (this.elapsed > maxDuration)
            {
                this.elapsed = maxDuration;
                this.animationState = 0;
                if ((this.state == 3) || (this.state == 4))
                {
                    this.state = 0;                    
                }
            }
            // Linear interpolation truncated to int. For example, start 100, end 300 and half the
            // duration elapsed give 100 + 200 * 0.5 = 200.
            startPhase = (int) (this.startX + ((this.endX - this.startX) * (this.elapsed / maxDuration)));
            float lerpAlpha = this.elapsed / maxDuration;
            float startY = this.startY;
            float yToStartDiff = this.endY - startY;
            this.setPosition(startPhase, (int) (startY + (lerpAlpha * yToStartDiff)));
        }
        else
        {
            if (this.animationState == 2)
            {
                this.elapsed += deltaTime;
                // Recording the phase first lets the check after the switch notice a change and
                // restart the clock for the next phase.
                startPhase = this.phase;
                switch (this.phase)
                {
                    case 0:
                        if (this.elapsed > this.holdDuration)
                        {
                            if (this.isCompleted)
                            {
                                if (this.isInteractive)
                                {
                                    // A completed hold plays sound 1000, and only for interactive
                                    // tiles.
                                    ServiceLocator.getLedger().playSound(1000);
                                }
                            }
                            else
                            {                                
                                if (this.isInteractive)
                                {
                                    // Only send notification on the first repeat
                                    if (this.repeatCount == 0)
                                    {
                                        ServiceLocator.getLedger().playSound(1001);
                                    }
                                    
                                    // The increment and clamp leave repeatCount at 1 after the
                                    // first pass, so later passes skip the sound above.
                                    this.repeatCount++;
                                    if (this.repeatCount > 0)
                                    {
                                        this.repeatCount = 1;
                                    }
                                }
                            }

                            this.phase++;
                        }
                        break;

                    case 1:
                        // Grows from 0 to 1.1 over 0.15 s; at 0.075 s the scale is 1.1 * 0.5 =
                        // 0.55.
                        if (this.elapsed > 0.15f)
                        {
                            this.elapsed = 0.15f;
                            this.phase++;
                        }
                        this.scale2 = 1.1f * (this.elapsed / 0.15f);
                        break;

                    case 2:
                        if (this.elapsed > 0.18f)
                        {
                            this.elapsed = 0.18f;
                            this.phase++;
                        }
                        // Shrinks from 1.1 to 0.85 over 0.18 s.
                        this.scale2 = 1.1f + (-0.25f * (this.elapsed / 0.18f));
                        break;

                    case 3:
                        if (this.elapsed > 0.3f)
                        {
                            this.elapsed = 0.3f;
                            this.phase++;
                        }
                        // Grows from 0.85 back to about 1.0 over 0.3 s.
                        this.scale2 = 0.85f + (0.14999998f * (this.elapsed / 0.3f));
                        break;

                    default:
                        break;
                }
                if (startPhase != this.phase)
                {
                    // Each phase times itself from zero. After phase 3 the scale snaps to 1, the
                    // tile returns to idle state 0, and the listener is called with a null
                    // Animation.
                    this.elapsed = 0f;
                    if (this.phase > 3)
                    {
                        this.scale2 = 1f;
                        this.animationState = 0;
                        this.state = 0;
                        
                        if (this.animationListener != null)
                        {
                            this.animationListener.onAnimationEnd(null);
                        }
                    }
                }
            }
            else
            {
                retVal = false;
            }
        }
        return retVal;
    } 

    /**
     * Drops the host. setPosition and getTileSize read the host, so the tile must not be
     * positioned after this.
     */
    public final void release()
    {
        this.host = null;
    }

    /**
     * Set the exact screen position. This is the top left corner.
     */
    public final void setPosition(int x, int y)
    {
        this.positionX = x;
        this.positionY = y;
        // Both center and bounds use the state-dependent size. For example, size 40 at (10,20)
        // gives center (30,40) and bounds 10..50 by 20..60.
        center.x = this.positionX + (this.getTileSize() / 2);
        center.y = this.positionY + (this.getTileSize() / 2);
        bounds.left = this.positionX;
        bounds.right = this.positionX + this.getTileSize();
        bounds.top = this.positionY;
        bounds.bottom = this.positionY + this.getTileSize();
    }

    /**
     * Sets a center position for the tile
     */
    public final void setCenter(int x, int y)
    {
        // Uses the same state-dependent size as setPosition, so the center stays where it was only
        // if state does not change afterwards.
        this.setPosition(x - (getTileSize() / 2), y - (getTileSize() / 2));
    }

    /**
     * Only reports whether a pulse is running; it changes no state.
     */
    public boolean reset()
    {
        return this.animationState == 2;
    }

    /**
     * Rect.contains includes the left and top edges but excludes the right and bottom. A sliding
     * or pulsing tile never reports a hit.
     */
    public boolean containsPoint(int x, int y)
    {
        boolean retVal = bounds.contains(x, y);
        if (this.animationState != 0)
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns tile width
     */
    private int getTileSize()
    {
        // State 1 uses the shadow size, state 5 the slot width, states 0 and 3 the scaled tile
        // size, and any other state the plain tile size.
        int tileSize;
        if (this.state == 1)
        {
            tileSize = this.host.getShadowSize();
        }
        else if ((this.state != 0) && (this.state != 3))
        {
            if (this.state == 5)
            {
                tileSize = this.host.getSlotWidth();
            }
            else
            {
                tileSize = this.host.getTileSize();
            }
        }
        else
        {
            tileSize = this.host.getScaledTileSize();
        }
        return tileSize;
    }

    public final int getX()
    {
        return positionX;
    }

    public final int getY()
    {
        return positionY;
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * Returns the tile type id passed to the constructor.
     */
    public final int getLerpDuration()
    {
        return typeId;
    }

    public final int getTileId()
    {
        return index;
    }

    /**
     * Returns the label, which the constructor uppercased unless setLabel has since replaced it.
     */
    public final String createShadowBitmap()
    {
        return label;
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    public final void setLabel(String text)
    {
        // Stored as given, without the locale uppercasing that the constructor applies.
        this.label = text;
    }

    public final boolean isAvailable()
    {
        int type = this.typeId;
        // True when TileTypeList treats this tile's type as blank.
        return (TileTypeList.isBlankType(type));
    }

    @Override
    public String toString()
    {
        // Produces "index - State: s (x,y)" followed by a newline.
        StringBuilder sb = new StringBuilder();
        sb.append(this.index);
        sb.append(" - State: ");
        sb.append(this.state);
        sb.append(" (");
        sb.append(this.positionX);
        sb.append(",");
        sb.append(this.positionY);
        sb.append(")");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Begins a slide from the current top-left corner to (x, y), in the same coordinates
     * setPosition uses. advance then interpolates over maxDuration.
     */
    public final void startMove(float x, float y)
    {
        this.startX = this.positionX;
        this.startY = this.positionY;
        this.endX = x;
        this.endY = y;
        this.elapsed = 0f;
        this.animationState = 1;
    }
}
