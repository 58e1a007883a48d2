/*
 * Draws a numeric score badge anchored to a board cell and animates it with a staged scale pop.
 * init must run before use; it sets up the shared paints and drawing objects. setScore then
 * renders the number onto a full badge bitmap and a mini badge bitmap, and setMode starts the pop.
 * Each frame, advance moves time through a waiting stage and three scaling stages, and draw
 * chooses a bitmap and a cell size from the surface's zoom state. It then places the badge near
 * the cell's bottom-right corner and scales it about its center. Both Paint objects are static, so
 * text sizes set through one instance apply to all of them.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StoreVariant;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.StoreConfig;

public final class ScoreView {
    /**
     * Shared by every ScoreView, so size changes made by init or setScore affect all instances.
     */
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint miniTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Board cell coordinates; draw multiplies them by the current cell size.
     */
    private int anchorY;
    private int anchorX;
    /**
     * 0 is idle, and 1 and 2 pick the stage timings in setMode.
     */
    private int mode;
    /**
     * -1 when idle, 0 while waiting for duration, and 1 to 3 while scaling. draw skips the badge
     * only in stage 0.
     */
    private int stage;

    private int miniBadgeWidth;
    private int miniBadgeHeight;
    private int badgeWidth;
    private int badgeHeight;

    /**
     * Seconds spent waiting in stage 0 before the pop begins.
     */
    private float duration;
    private float elapsed;

    /**
     * Lengths in seconds of scaling stages 1 to 3.
     */
    private float stage1Length;
    private float stage2Length;
    private float stage3Length;

    private float startScale;
    private float midScale;
    private float endScale;

    private float scale;
    private String text;
    private boolean initialized = false;
    private Context context;

    private WordsSurfaceView surfaceView;
    private ScoreBadgeStyle style;
    private Bitmap miniScoreBitmap;
    private Bitmap scoreBitmap;
    private Point position;
    private Point center;
    private Matrix matrix;

    public ScoreView(Context context)
    {
        this.context = context;
    }

    /**
     * Only the first call does any work until release clears initialized, so later calls keep the
     * original surface and style.
     */
    public final ScoreView init(WordsSurfaceView surfaceView, ScoreBadgeStyle style)
    {
        if (!this.initialized)
        {
            this.surfaceView = surfaceView;
            this.style = style;

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(this.surfaceView.getTileFactory().getScoreTextSize());
            textPaint.setTypeface(UiHelper.getTypeface());
            textPaint.setDither(false);

            miniTextPaint.setTextAlign(Paint.Align.CENTER);
            miniTextPaint.setColor(Color.WHITE);
            // Mini text is 60% of the score text size on a tablet, else
            // 50%; e.g. 30 becomes 18 or 15.
            miniTextPaint.setTextSize(this.surfaceView.getTileFactory().getScoreTextSize() * (ServiceLocator.isTablet() ? 0.6f : 0.5f));
            miniTextPaint.setTypeface(UiHelper.getTypeface());
            miniTextPaint.setDither(false);

            this.position = new Point();
            this.center = new Point();
            this.matrix = new Matrix();

            // Clears text and bitmaps so draw shows nothing until setScore runs.
            this.reset();
            this.initialized = true;
        }
        return this;
    }

    /**
     * Recycles both bitmaps and drops the surface. draw then does nothing until init runs again.
     */
    public final void release()
    {
        this.initialized = false;
        if (this.scoreBitmap != null)
        {
            this.scoreBitmap.recycle();
            this.scoreBitmap = null;
        }
        if (this.miniScoreBitmap != null)
        {
            this.miniScoreBitmap.recycle();
            this.miniScoreBitmap = null;
        }

        this.surfaceView = null;
    }

    /**
     * Returns null if decoding runs out of memory; the callers then treat the badge as having zero
     * size.
     */
    private Bitmap loadScoreBitmap()
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        try
        {
            switch (this.style)
            {
                case dynamicScore:
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_dynamic_score_badge);
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_score_badge);
                    break;
            }
        }
        catch (OutOfMemoryError e)
        {
        }
        return bitmap;
    }

    /**
     * On NookShop phones, the mini art is rescaled to 24x24 and the
     * decoded source recycled; otherwise its decoded size is kept. Returns null on
     * OutOfMemoryError.
     */
    private Bitmap loadMiniScoreBitmap()
    {
        Bitmap bitmap = null;

        Bitmap bigBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        try
        {
            switch (this.style)
            {
                case dynamicScore:
                    // The fixed 24x24 rescale applies only to phones in one store variant.
                    if (StoreConfig.defaultStore == StoreVariant.NookShop && !ServiceLocator.isTablet())
                    {
                        bigBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_dynamic_score_badge_mini);
                        bitmap = Bitmap.createScaledBitmap(bigBitmap, 24, 24, true);
                        // createScaledBitmap can return its source when no scaling is needed, so
                        // the source is recycled only when it is a different object.
                        if (bigBitmap != bitmap) bigBitmap.recycle();
                    }
                    else
                    {
                        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_dynamic_score_badge_mini);
                    }
                    break;
                default:
                    if (StoreConfig.defaultStore == StoreVariant.NookShop && !ServiceLocator.isTablet())
                    {
                        bigBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_score_badge, options);
                        bigBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_score_badge_mini);
                        bitmap = Bitmap.createScaledBitmap(bigBitmap, 24, 24, true);
                        if (bigBitmap != bitmap) bigBitmap.recycle();
                    }
                    else
                    {
                        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.wwf_score_badge_mini);
                    }
                    break;
            }
        }
        catch (OutOfMemoryError e)
        {
            // Frees the source if the rescale ran out of memory; the returned bitmap stays null.
            if (bigBitmap != null)
            {
                bigBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Returns false when mode is 0, meaning nothing is animating. Otherwise it adds deltaTime and
     * steps through the stages.
     */
    public final boolean advance(float deltaTime)
    {
        boolean notifyView = true;
        if (this.mode != 0)
        {
            this.elapsed += deltaTime;
            int prevStage = this.stage;
            switch (this.stage)
            {
                case 0:
                    // Stage 0 only waits. elapsed is reset when the stage changes, so stage 1
                    // starts timing from zero.
                    if (this.elapsed > this.duration)
                    {
                        this.stage++;
                    }
                    break;
                case 1:
                    if (this.elapsed > this.stage1Length)
                    {
                        this.elapsed = this.stage1Length;
                        this.stage++;
                    }
                    // Stage 1 grows from 0 to startScale. In mode 1, 0.15 s into a 0.3 s stage the
                    // scale is 1.5 * 0.5 = 0.75.
                    this.scale = this.startScale * (this.elapsed / this.stage1Length);
                    break;
                case 2:
                    if (this.elapsed > this.stage2Length)
                    {
                        this.elapsed = this.stage2Length;
                        this.stage++;
                    }
                    // Stage 2 eases from startScale to midScale, and stage 3 eases from midScale
                    // to endScale.
                    this.scale = this.startScale + ((this.midScale - this.startScale) * (this.elapsed / this.stage2Length));
                    break;
                case 3:
                    if (this.elapsed > this.stage3Length)
                    {
                        this.elapsed = this.stage3Length;
                        this.stage++;
                    }
                    this.scale = this.midScale + ((this.endScale - this.midScale) * (this.elapsed / this.stage3Length));
                    break;
                default:
                    break;
            }
            if (prevStage != this.stage)
            {
                this.elapsed = 0f;
                // After stage 3 the badge rests at scale 1 with stage -1 and mode 0, so it stays
                // drawn while text is set.
                if (this.stage > 3)
                {
                    this.scale = 1f;
                    this.mode = 0;
                    this.stage = -1;
                    this.duration = 0f;
                }
            }
        }
        else
        {
            notifyView = false;
        }
        return notifyView;
    }

    public final void draw(Canvas canvas)
    {
        // Draws nothing before init, while waiting in stage 0, or without text.
        if (this.initialized)
        {
            if ((this.stage != 0) && (this.text != null))
            {
                boolean drawFull = false;
                float scoreBadgeSize = 0;
                int scale = 0;
                // While zooming, the cell size is interpolated by zoom progress. For example, 20
                // and 40 at half progress give 30, so anchor (3,5) lands at (90,150).
                if (this.surfaceView.isZoomingIn())
                {
                    this.position = new Point();
                    int mini = this.surfaceView.getCellSize();
                    scale = this.surfaceView.getTileSize();
                    float lerpAlpha = this.surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration();
                    float lerpedSize = lerp(mini, scale, lerpAlpha);
                    this.position.x = (int) (0.5f + (this.anchorX * lerpedSize));
                    this.position.y = (int) (0.5f + (this.anchorY * lerpedSize));
                    // drawFull true selects the mini bitmap and its sizes further down.
                    drawFull = true;
                    scoreBadgeSize = lerpedSize;
                }
                else if (this.surfaceView.isZoomingOut())
                {
                    this.position = new Point();
                    int full = this.surfaceView.getTileSize();
                    int mini = this.surfaceView.getCellSize();
                    float lerpAlpha = this.surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration();
                    float lerpedSize = lerp(full, mini, lerpAlpha);
                    this.position.x = (int) (0.5f + (this.anchorX * lerpedSize));
                    this.position.y = (int) (0.5f + (this.anchorY * lerpedSize));
                    drawFull = true;
                    scoreBadgeSize = lerpedSize;
                }
                else
                {
                    int clippedHeight;
                    int clippedWidth;
                    int width;
                    if (this.surfaceView.isZoomedIn())
                    {
                        clippedWidth = this.anchorX * this.surfaceView.getTileSize();
                        clippedHeight = this.anchorY * this.surfaceView.getTileSize();
                        this.position = new Point(clippedWidth, clippedHeight);
                    }
                    else
                    {
                        // The board spans 15 cells across the width left between both offsets
                        width = this.surfaceView.getWidth() - (this.surfaceView.getOffsetX() * 2);
                        // For example, a width of 480 with offset 15 leaves 450 px, which is 30 px
                        // per cell on both axes.
                        clippedWidth = (int) (this.anchorX * (width / 15f));
                        clippedHeight = (int) (this.anchorY * (width / 15f));
                        this.position = new Point(clippedWidth, clippedHeight);
                    }

                    // Only the settled zoomed-in view uses the full badge sized to the tile; every
                    // other case uses the mini badge.
                    if (this.surfaceView.isZoomedIn())
                    {
                        drawFull = false;
                        scoreBadgeSize = this.surfaceView.getTileSize();
                    }
                    else
                    {
                        drawFull = true;
                        scoreBadgeSize = this.surfaceView.getCellSize();
                    }
                }

                // Bitmaps are rebuilt here if reset, release or a failed allocation left them
                // null.
                if (!drawFull)
                {
                    if (this.scoreBitmap == null)
                    {
                        this.renderScoreBitmap();
                    }
                }
                else if (this.miniScoreBitmap == null)
                {
                    this.renderMiniScoreBitmap();
                }

                int badgeWidth;
                int badgeHeight;
                if (!drawFull)
                {
                    badgeWidth = this.badgeWidth;
                    badgeHeight = this.badgeHeight;
                }
                else
                {
                    badgeWidth = this.miniBadgeWidth;
                    badgeHeight = this.miniBadgeHeight;
                }
                // Shifts the badge so it overhangs the cell's bottom-right corner. On a phone with
                // a 40 px cell and a 50 px badge, x moves by 40 - 45 = -5.
                if (ServiceLocator.isTablet())
                {
                    this.position.x += (int) (scoreBadgeSize - (badgeWidth * 0.85f));
                    this.position.y += (int) (scoreBadgeSize - (badgeHeight * 0.75f));
                }
                else
                {
                    this.position.x += (int) (scoreBadgeSize - (badgeWidth * 0.9f));
                    this.position.y += (int) (scoreBadgeSize - (badgeHeight * 0.95f));
                }

                this.center.x = this.position.x + (badgeWidth / 2);
                this.center.y = this.position.y + (badgeHeight / 2);

                // The calls are prepended, so each bitmap pixel is first moved to position and
                // then scaled about center, which keeps center fixed while the scale changes.
                this.matrix.reset();
                this.matrix.preTranslate((float) this.center.x, (float) this.center.y);
                this.matrix.preScale(this.scale, this.scale);
                this.matrix.preTranslate((float) -this.center.x, (float) -this.center.y);
                this.matrix.preTranslate((float) this.position.x, (float) this.position.y);
                if (!drawFull)
                {
                    if (this.scoreBitmap != null)
                    {
                        // The text is already baked into the bitmap; the paint only supplies
                        // drawing flags.
                        canvas.drawBitmap(this.scoreBitmap, this.matrix, textPaint);
                    }
                }
                else if (this.miniScoreBitmap != null)
                {
                    canvas.drawBitmap(this.miniScoreBitmap, this.matrix, miniTextPaint);
                }
            }
        }
    }

    /**
     * Mode 1 grows slowly and settles quickly, and mode 2 does the reverse. Any other mode updates
     * mode, elapsed and duration but leaves stage and the timings unchanged.
     */
    public final void setMode(int mode, float duration)
    {
        this.mode = mode;
        this.elapsed = 0f;
        this.duration = duration;
        switch (this.mode)
        {
            case 1:
                this.stage1Length = 0.3f;
                this.stage2Length = 0.175f;
                this.stage3Length = 0.15f;
                this.startScale = 1.5f;
                this.midScale = 0.85f;
                this.endScale = 1f;
                this.stage = 0;
                return;

            case 2:
                this.stage1Length = 0.15f;
                this.stage2Length = 0.18f;
                this.stage3Length = 0.30f;
                this.startScale = 1.5f;
                this.midScale = 0.85f;
                this.endScale = 1f;
                this.stage = 0;
                return;
        }
    }

    /**
     * Clears the score and frees both bitmaps, so hasText returns false until setScore runs.
     */
    public final void reset()
    {
        this.text = null;
        this.scale = 1f;
        this.mode = 0;
        this.stage = -1;
        if (this.scoreBitmap != null)
        {
            this.scoreBitmap.recycle();
            this.scoreBitmap = null;
        }
        if (this.miniScoreBitmap != null)
        {
            this.miniScoreBitmap.recycle();
            this.miniScoreBitmap = null;
        }
    }

    public final boolean hasText()
    {
        return this.text != null;
    }

    /**
     * Stores the anchor and the text, then renders both bitmaps unless the anchor is (0,0) and
     * value is 0. In that case only the text is stored, and draw builds the bitmaps later.
     */
    public final void setScore(int anchorX, int anchorY, int value)
    {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.text = Integer.toString(value);
        boolean letterInRange = (((anchorX == 0) && (anchorY == 0)) ? false : true);
        boolean valueInRange = (value == 0) ? false : true;
        if (letterInRange || valueInRange)
        {
            // Values above 99 set the shared paints to fixed sizes 16 and 9. These sizes persist
            // for later scores and other instances until an init call sets them again.
            if (value > 99)
            {
                textPaint.setTextSize(16f);
                miniTextPaint.setTextSize(9f);
            }
            this.renderScoreBitmap();
            this.renderMiniScoreBitmap();
        }
    }

    /**
     * Copies the badge art onto a fresh ARGB bitmap and draws the text centered on it. If the art
     * fails to load, the size becomes 0 and any old bitmap is freed.
     */
    private void renderScoreBitmap()
    {
        Bitmap bitmap = this.loadScoreBitmap();
        if (bitmap == null)
        {
            this.badgeHeight = 0;
            this.badgeWidth = 0;
            if (this.scoreBitmap != null)
            {
                this.scoreBitmap.recycle();
                this.scoreBitmap = null;
            }
        }
        else
        {
            this.badgeWidth = bitmap.getWidth();
            this.badgeHeight = bitmap.getHeight();
            if (this.scoreBitmap != null)
            {
                this.scoreBitmap.recycle();
                this.scoreBitmap = null;
            }

            try
            {
                // The old bitmap is already freed here, so if allocation fails scoreBitmap stays
                // null and draw tries again.
                this.scoreBitmap = Bitmap.createBitmap(this.badgeWidth, this.badgeHeight, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
                bitmap.recycle();
                return;
            }

            Canvas canvas = new Canvas(this.scoreBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, 0f, 0f, textPaint);
            bitmap.recycle();
            int x = this.badgeWidth / 2;
            // The baseline sits half the text size below the middle; a badge 60 high with text
            // size 30 gives y = 30 + 15 = 45.
            int y = (this.badgeHeight / 2) + (int) (textPaint.getTextSize() / 2f);
            canvas.drawText(this.text, (float) x, (float) y, textPaint);
        }
    }

    private void renderMiniScoreBitmap()
    {
        Bitmap bitmap = this.loadMiniScoreBitmap();
        if (bitmap == null)
        {
            this.miniBadgeHeight = 0;
            this.miniBadgeWidth = 0;
            if (this.miniScoreBitmap != null)
            {
                this.miniScoreBitmap.recycle();
                this.miniScoreBitmap = null;
            }
        }
        else
        {
            this.miniBadgeWidth = bitmap.getWidth();
            this.miniBadgeHeight = bitmap.getHeight();
            if (this.miniScoreBitmap != null)
            {
                this.miniScoreBitmap.recycle();
                this.miniScoreBitmap = null;
            }

            try
            {
                this.miniScoreBitmap = Bitmap.createBitmap(this.miniBadgeWidth, this.miniBadgeHeight, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
                bitmap.recycle();
                return;
            }

            Canvas canvas = new Canvas(this.miniScoreBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, 0f, 0f, miniTextPaint);
            bitmap.recycle();
            int x = this.miniBadgeWidth / 2;
            int y;
            if (ServiceLocator.isTablet())
            {
                // Tablets raise the baseline by a fifth of the text size; text 18 on a badge 40
                // high gives 20 + 9 - 3 = 26.
                y = (this.miniBadgeHeight / 2) + (int) (miniTextPaint.getTextSize() / 2f) - (int) (miniTextPaint.getTextSize() / 5f);
            }
            else
            {
                y = (this.miniBadgeHeight / 2) + (int) (miniTextPaint.getTextSize() / 2f);
            }
            
            canvas.drawText(this.text, (float) x, (float) y, miniTextPaint);
        }
    }

    /**
     * alpha 0 gives startValue and 1 gives endValue; alpha is not clamped.
     */
    private static float lerp(int startValue, int endValue, float alpha) {
        return ((float) startValue) + (((float) endValue - startValue) * alpha);
    }

    /**
     * True when both views are anchored to the same board cell, whatever their score or mode.
     */
    public final boolean matchesAnchor(ScoreView scoreView)
    {
        boolean retVal = false;
        if ((this.anchorX == scoreView.anchorX) && (this.anchorY == scoreView.anchorY))
        {
            retVal = true;
        }
        return retVal;
    }
}
