/*
 * Animates one board cell by scaling a bitmap and drawing it over the board surface. attach() must
 * run first, because it stores the surface view and creates the points and matrix that draw() and
 * getPosition() dereference. draw() does nothing until attach() has run. advance() moves a step
 * machine through a delay and then three scale phases, and leaves the current scale in a field.
 * draw() reads that scale each frame and builds a matrix around the cell's position under the
 * surface view's zoom state. reset() and detach() recycle the prepared bitmaps.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public final class TileAnimator
{
    // ------- Static data -------

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ------- Instance data -------

    private Context context;
    private WordsSurfaceView surfaceView;
    /**
     * attach() sets this and detach() clears it. While it is false, draw() draws nothing. attach()
     * only does its setup when this is false.
     */
    private boolean started;

    private AnimationMode mode;

    /**
     * This is the board cell being animated. A value of -1 in either field means no cell is
     * chosen, and draw() then skips drawing.
     */
    private int row;
    private int column;

    private Point offset;
    private Point position;

    /**
     * This is used as a flag. advance() only works while it is non-zero, and it goes back to 0
     * when the last phase ends.
     */
    private int animating;
    private float elapsed;
    /**
     * A value of -1 means idle, 0 means waiting out the delay, and 1 to 3 are the scale phases.
     * advance() moves it on one step at a time.
     */
    private int step;
    private float delay;

    /**
     * This is the scale handed to the matrix. startScale, midScale and endScale are the values
     * reached at the end of phases 1, 2 and 3.
     */
    private float scale;
    private float startScale;
    private float midScale;
    private float endScale;

    /**
     * This bitmap size is used only when the board is settled zoomed in. The alternate pair is
     * used when zoomed out and during zoom transitions.
     */
    private int normalWidth;
    private int normalHeight;

    private int alternateWidth;
    private int alternateHeight;

    /**
     * Bitmaps ending in A are drawn in the settled zoomed-in state, and those ending in B in every
     * other state, with one pair for each of open and close.
     */
    private Bitmap openBitmapA;
    private Bitmap openBaseA;
    private Bitmap openBitmapB;
    private Bitmap openBaseB;

    private Bitmap closeBitmapA;
    private Bitmap closeBaseA;
    private Bitmap closeBitmapB;
    private Bitmap closeBaseB;

    private Matrix matrix;

    /**
     * These are the lengths of the three scale phases. elapsed restarts at 0 on every step change,
     * so each limit is the duration of its own phase, not a cumulative time.
     */
    private float firstStepLimit;
    private float secondStepLimit;
    private float thirdStepLimit;

    // ------- Public constructors -------

    public TileAnimator()
    {
        // The value -1 marks that no cell is chosen.
        this.column = -1;
        this.row = -1;

        this.started = false;
    }

    // ------- Public methods -------

    public final TileAnimator attach(final Context context, final WordsSurfaceView surfaceView)
    {
        // A second call while started changes nothing and keeps the first surface view and
        // context.
        if (!this.started)
        {
            this.surfaceView = surfaceView;
            this.context = context;

            paint.setDither(false);

            this.mode = AnimationMode.open;

            this.offset = new Point();
            this.position = new Point();

            this.matrix = new Matrix();

            // mode is set just above because reset() chooses which bitmaps to recycle by mode.
            this.reset();

            this.started = true;
        }

        return this;
    }

    public final void detach()
    {
        // started is cleared first so later draw() calls stop before touching the bitmaps recycled
        // next. The context field is kept.
        this.started = false;

        this.recycleOpenBitmaps();
        this.recycleCloseBitmaps();

        this.surfaceView = null;
    }

    // ------- Private methods -------

    private void recycleOpenBitmaps()
    {
        if (this.openBaseA != null)
        {
            this.openBaseA.recycle();
            this.openBaseA = null;
        }

        if (this.openBitmapA != null)
        {
            this.openBitmapA.recycle();
            this.openBitmapA = null;
        }

        if (this.openBaseB != null)
        {
            this.openBaseB.recycle();
            this.openBaseB = null;
        }

        if (this.openBitmapB != null)
        {
            this.openBitmapB.recycle();
            this.openBitmapB = null;
        }

    }

    private void recycleCloseBitmaps()
    {
        if (this.closeBaseA != null)
        {
            this.closeBaseA.recycle();
            this.closeBaseA = null;
        }

        if (this.closeBaseB != null)
        {
            this.closeBaseB.recycle();
            this.closeBaseB = null;
        }

        if (this.closeBitmapA != null)
        {
            this.closeBitmapA.recycle();
            this.closeBitmapA = null;
        }

        if (this.closeBitmapB != null)
        {
            this.closeBitmapB.recycle();
            this.closeBitmapB = null;
        }
    }

    /**
     * @param timeStep time to advance the animation by
     * @return true if an animation was running
     */
    public final boolean advance(float timeStep)
    {
        boolean pending = false;

        // advance() returns true whenever an animation was active on entry, including the call
        // that finishes it.
        if (this.animating != 0)
        {
            pending = true;

            this.elapsed += timeStep;

            int oldStep = this.step;

            switch (this.step)
            {
                case 0:
                {
                    // Time spent past the delay is dropped, because elapsed is set back to 0 below
                    // when the step changes.
                    if (this.elapsed > this.delay)
                    {
                        ++this.step;
                    }
                }
                break;

                case 1:
                {
                    // Clamping elapsed to the limit makes the phase end exactly on its target
                    // scale. Phase 1 grows from 0 to startScale: with startScale 1.2 and a limit
                    // of 0.1, elapsed 0.05 gives 0.6.
                    if (this.elapsed > this.firstStepLimit)
                    {
                        this.elapsed = this.firstStepLimit;
                        ++this.step;
                    }

                    this.scale = this.startScale * (this.elapsed / this.firstStepLimit);
                }
                break;

                case 2:
                {
                    if (this.elapsed > this.secondStepLimit)
                    {
                        this.elapsed = this.secondStepLimit;
                        ++this.step;
                    }

                    // The scale runs linearly from startScale to midScale. With 1.2, 0.9 and a
                    // limit of 0.1, elapsed 0.05 gives 1.2 - 0.3 * 0.5 = 1.05.
                    this.scale = this.startScale + (this.midScale - this.startScale) * (this.elapsed / this.secondStepLimit);
                }
                break;

                case 3:
                {
                    if (this.elapsed > this.thirdStepLimit)
                    {
                        this.elapsed = this.thirdStepLimit;
                        ++this.step;
                    }

                    // Phase 3 works the same way, from midScale to endScale.
                    this.scale = this.midScale + (this.endScale - this.midScale) * (this.elapsed / this.thirdStepLimit);
                }
                break;
            }

            if (oldStep != this.step)
            {
                // Restarting the clock on every step change makes each phase's fraction run from 0
                // to 1.
                this.elapsed = 0;

                // After phase 3 the animator goes back to idle at full size. The delay is cleared,
                // so the next animation starts without one unless a delay is set again.
                if (this.step > 3)
                {
                    this.scale = 1.0f;
                    this.animating = 0;
                    this.step = -1;

                    this.delay = 0;
                }
            }
        }

        return pending;
    }

    /**
     * This is linear interpolation between two pixel sizes. For example, lerp(40, 80, 0.5) gives
     * 60.
     */
    private static float lerp(int start, int end, float fraction)
    {
        return start + ((float) end - start) * fraction;
    }

    public final void draw(final android.graphics.Canvas canvas)
    {
        boolean animating = false;

        if (this.started)
        {
            // A cell must be set. A step of 0 means the delay is still running, so nothing is
            // drawn yet.
            if ((this.row >= 0) && (this.column >= 0)
                && this.step != 0)
            {
                animating = true;
            }
        }

        if (animating && this.step != 0)
        {
            // true only while the board is zoomed in and not changing zoom
            boolean normalMode;

            // While zooming in, the cell size is interpolated from the zoomed-out size to the tile
            // size by progress over duration. With cell 40, tile 80 and half the duration gone,
            // the size is 60, so column 3 lands at x 180 after rounding by adding 0.5.
            if (surfaceView.isZoomingIn())
            {
                this.offset = new Point();

                int normalCell = surfaceView.getCellSize();
                int zoomedCell = surfaceView.getTileSize();
                float zoomedFactor = surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration();
                float interpolatedCellSize = TileAnimator.lerp(normalCell, zoomedCell, zoomedFactor);

                this.offset.x = (int) ((interpolatedCellSize * this.column) + 0.5f);
                this.offset.y = (int) ((interpolatedCellSize * this.row) + 0.5f);

                normalMode = false;
            }
            else if (surfaceView.isZoomingOut())
            {
                // Zooming out uses the same interpolation, from the tile size back to the cell
                // size.
                this.offset = new Point();

                int normalCell = surfaceView.getTileSize();
                int zoomedCell = surfaceView.getCellSize();
                float zoomedFactor = surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration();
                float interpolatedCellSize = TileAnimator.lerp(normalCell, zoomedCell, zoomedFactor);

                this.offset.x = (int) ((interpolatedCellSize * this.column) + 0.5f);
                this.offset.y = (int) ((interpolatedCellSize * this.row) + 0.5f);

                normalMode = false;
            }
            else
            {
                int row = this.row;
                int column = this.column;

                boolean zoomedIn = surfaceView.isZoomedIn();

                Point cellOffset = new Point();

                // When settled zoomed in, each cell is one tile size.
                if (zoomedIn)
                {
                    cellOffset.x = column * surfaceView.getTileSize();
                    cellOffset.y = surfaceView.getTileSize() * row;
                }
                else
                {
                    // When zoomed out, the usable area is split into 15 by 15 cells. Width is
                    // reduced by offsetX on both sides, and height by the rack and offsetY on both
                    // sides. With width 480 and offsetX 15, each column is 30 pixels, so column 4
                    // starts at 120.
                    cellOffset.x = (int) (column * ((surfaceView.getWidth() - surfaceView.getOffsetX() * 2) / 15.0f));
                    cellOffset.y = (int) (row * ((surfaceView.getHeight() - surfaceView.getRack().getRackHeight() - surfaceView.getOffsetY() * 2) / 15.0f));
                }

                this.offset = cellOffset;

                // Only the settled zoomed-in state uses the normal size. Both transitions and the
                // zoomed-out state use the alternate size.
                if (surfaceView.isZoomedIn())
                {
                    surfaceView.getTileSize();
                    normalMode = true;
                }
                else
                {
                    surfaceView.getCellSize();
                    normalMode = false;
                }
            }

            int width;
            int height;
            
            if (normalMode)
            {
                width = this.normalWidth;
                height = this.normalHeight;
            }
            else
            {
                width = this.alternateWidth;
                height = this.alternateHeight;
            }

            // On the first column the bitmap starts at the cell and scales about its own centre,
            // so it does not start left of the board. On other columns it is centred on the cell's
            // left edge: a width of 60 at offset 120 is drawn from 90 and scales about 120.
            if (this.column == 0)
            {
                this.position.x = (width >> 1) + this.offset.x;
            }
            else
            {
                this.position.x = this.offset.x;
                this.offset.x -= (width >> 1);
            }

            // Rows follow the same rule, which keeps the first row's bitmap from starting above
            // the board.
            if (this.row == 0)
            {
                this.position.y = (height >> 1) + this.offset.y;
            }
            else
            {
                this.position.y = this.offset.y;
                this.offset.y -= (height >> 1);
            }

            // Because these are pre-concatenated, they apply to the bitmap in reverse order. The
            // bitmap is first moved to the offset, then scaled by the current factor about the
            // pivot in position.
            this.matrix.reset();
            this.matrix.preTranslate(this.position.x, this.position.y);
            this.matrix.preScale(this.scale, this.scale);
            this.matrix.preTranslate(-this.position.x, -this.position.y);
            this.matrix.preTranslate(this.offset.x, this.offset.y);
            
            // If the bitmap for the current mode and zoom state is null, nothing is drawn.
            if (this.mode == AnimationMode.open)
            {
                if (normalMode)
                {
                    if (this.openBitmapA != null)
                    {
                        canvas.drawBitmap(this.openBitmapA, this.matrix, paint);
                    }
                }
                else
                {
                    if (this.openBitmapB != null)
                    {
                        canvas.drawBitmap(this.openBitmapB, this.matrix, paint);
                    }
                }
            }
            else if (this.mode == AnimationMode.close)
            {
                if (normalMode)
                {
                    if (this.closeBitmapA != null)
                    {
                        canvas.drawBitmap(this.closeBitmapA, this.matrix, paint);
                    }
                }
                else
                {
                    if (this.closeBitmapB != null)
                    {
                        canvas.drawBitmap(this.closeBitmapB, this.matrix, paint);
                    }
                }
            }
        }
    }

    public final void reset()
    {
        this.scale = 1.0f;

        this.animating = 0;
        this.step = -1;

        this.column = -1;
        this.row = -1;

        // Only the bitmaps of the current mode are recycled here, while detach() recycles both
        // sets.
        if (this.mode == AnimationMode.open)
        {
            this.recycleOpenBitmaps();
        }
        else
        {
            this.recycleCloseBitmaps();
        }

        this.mode = AnimationMode.open;
    }

    public final Point getPosition()
    {
        // This returns a copy of the pivot from the last draw(). Calling it before attach() fails,
        // because position is still null.
        return new Point(this.position.x, this.position.y);
    }
}
