/*
 * Draws letter tiles onto a Canvas in three forms: normal tiles from a scaled blank bitmap with
 * letter and score text, enlarged tiles over a shadow bitmap, and tiles transformed by a Matrix.
 * setup must run first. It fixes the tile sizes, the text offsets and sizes for the normal and
 * enlarged forms, and configures the nine Paint objects, which are static and so shared by every
 * instance. The blank and shadow bitmaps are created lazily on first draw and freed by reset,
 * which also makes the next setup recompute everything. When one bitmap cannot be created for lack
 * of memory, the other is recycled to free space and creation is tried once more.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.words_intl.theme.ThemeBoard;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.tiles.Tile;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.TileTypeList;

public final class TileRenderer {
    /**
     * Static: a later setup on any instance overwrites sizes and colors for all instances.
     */
    private static final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint letterAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint wordAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint scoreAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint bigLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint bigWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint bigScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel layout values, all derived once in setup from tileSize.
     */
    private int tileSize = 0, scaledTileSize = 0, slotWidth = 0, viewHeight = 0, baseOffset = 0, letterX = 0, letterY = 0, wordX = 0, wordY = 0, letterTextSize = 0, wordTextSize = 0, scoreTextSize = 0;
    private int shadowSize = 0, bigOffset = 0, bigLetterX = 0, bigLetterY = 0, bigWordX = 0, bigWordY = 0;
    private float bigLetterSize = 0, bigWordSize = 0, bigScoreSize = 0;
    private Context context;
    private Bitmap blankBitmap, shadowBitmap;
    /**
     * scale is overwritten in setup. lerpDuration stays 0 until setup reads it from a resource.
     */
    private float scale = 1.5f, lerpDuration;
    private boolean initialized = false;
    private ThemeBoard theme;

    public TileRenderer(Context context) {
        this.context = context;
    }

    /**
     * Runs once until reset(). The two branches size tiles differently depending on
     * ServiceLocator.isTablet().
     */
    public final TileRenderer setup(WordsSurfaceView view, ThemeBoard theme) {
        if (!initialized) {
            this.theme = theme;

            if (ServiceLocator.isTablet() == true) {
                tileSize = view.getTileSize();
                scaledTileSize = view.getScaledTileSize();
                Rect rect = view.getListener().getRackBounds();

                if (rect != null) {
                    Rect scaledRect = new Rect(rect);
                    scaledRect.bottom -= view.getRackOffset();
                    scaledRect.top += view.getRackOffset();
                    scaledRect.left += view.getRackMargin();
                    scaledRect.right -= view.getRackMargin();
                    // The rack bounds are inset by the rack offset at top and bottom and the rack
                    // margin at each side, then divided by 7 and floored. A 700 px rack with a 14
                    // px margin gives 672 / 7 = 96. Without bounds, slotWidth falls back to
                    // tileSize.
                    slotWidth = (int) (Math.floor(scaledRect.width() / 7.0F));
                } else {
                    slotWidth = tileSize;
                }
            } else {
                tileSize = view.getTileSize();
                // For a width of 1080: 1080 - 87.81 = 992.19, and 992.19 / 7 = 141.74, rounded up
                // to 142.
                scaledTileSize = (int) Math.ceil((view.getWidth() - (view.getWidth() * 0.08130841F)) / 7.0F);
                Rect rect = view.getListener().getRackBounds();

                if (rect != null) {
                    Rect scaledRect = new Rect(rect);
                    scaledRect.bottom -= view.getRackOffset();
                    scaledRect.top += view.getRackOffset();
                    scaledRect.left += view.getRackMargin();
                    scaledRect.right -= view.getRackMargin();
                    // The inset width times 0.13272727, rounded up: 1050 gives 139.36, so 140.
                    // Without bounds, slotWidth falls back to scaledTileSize.
                    slotWidth = (int) (Math.ceil(scaledRect.width() * 0.13272727F));
                } else {
                    slotWidth = scaledTileSize;
                }
            }

            // All integer arithmetic. For tileSize 60: baseOffset = (30 - 20) / 2 + 2 = 7, letter
            // at (27, 27), word at (30, 23). Text sizes are 15 for the score, 42 for a letter and
            // 31 for a word.
            baseOffset = ((tileSize / 2) - (tileSize / 3)) / 2 + 2;
            letterX = (tileSize / 3) + baseOffset;
            letterY = (tileSize / 2) - (baseOffset / 2);
            wordX = (tileSize / 3) + ((baseOffset * 3) / 2);
            wordY = (tileSize / 2) - baseOffset;
            scoreTextSize = tileSize / 4;
            letterTextSize = tileSize - 18;
            wordTextSize = (int)((letterTextSize * 3) / 4);

            // Tablets enlarge by 1.5, phones by 2.5. For tileSize 60 on a phone: shadowSize 150,
            // big letter 105, big word 90, big score 30. bigOffset = 12, big letter at (62, 63),
            // big word at (68, 51).
            scale = ServiceLocator.isTablet() == true ? 1.5f : 2.5f;
            viewHeight = view.getCellSize();
            shadowSize = (int) (tileSize * scale);
            bigLetterSize = shadowSize * 0.7f;
            bigScoreSize = shadowSize * 0.2f;
            bigWordSize = shadowSize * 0.6f;

            //big letter positions
            bigOffset = ((shadowSize / 2) - (shadowSize / 3)) / 2;
            bigLetterX = (shadowSize / 3) + bigOffset;
            bigLetterY = (shadowSize / 2) - bigOffset;
            bigWordX = (shadowSize / 3) + ((bigOffset * 3) / 2);
            bigWordY = (shadowSize / 2) - (bigOffset * 2);

            int letterColor;
            // Without a theme, fixed colors are used for the normal and alternate text.
            if (this.theme != null) {
                letterColor = this.theme.getLetterColor();
            } else {
                letterColor = -11658240;
            }

            int altColor;
            if (this.theme != null) {
                altColor = this.theme.getAltLetterColor();
            } else {
                altColor = -1;
            }

            configurePaint(letterPaint, Paint.Align.CENTER, letterTextSize, letterColor);
            configurePaint(wordPaint, Paint.Align.CENTER, wordTextSize, letterColor);
            configurePaint(scorePaint, Paint.Align.RIGHT, scoreTextSize, letterColor);

            configurePaint(letterAltPaint, Paint.Align.CENTER, letterTextSize, altColor);
            configurePaint(wordAltPaint, Paint.Align.CENTER, wordTextSize, altColor);
            configurePaint(scoreAltPaint, Paint.Align.RIGHT, scoreTextSize, altColor);

            configurePaint(bigLetterPaint, Paint.Align.CENTER, bigLetterSize, letterColor);
            configurePaint(bigWordPaint, Paint.Align.CENTER, bigWordSize, letterColor);
            configurePaint(bigScorePaint, Paint.Align.RIGHT, bigScoreSize, letterColor);

            initialized = true;

            TypedValue typedValue = new TypedValue();
            // Fetches the dimen resource's raw value, following references, and reads it as a
            // float.
            context.getResources().getValue(R.dimen.ui_tile_anim_lerp_duration, typedValue, true);
            lerpDuration = typedValue.getFloat();
        }

        return this;
    }


    /**
     * Clearing initialized lets the next setup recompute sizes and paints, possibly with a new
     * theme. Both cached bitmaps are recycled and are rebuilt at the new sizes on the next draw.
     */
    public final void reset() {
        initialized = false;

        if (blankBitmap != null){
            blankBitmap.recycle();
            blankBitmap = null;
        }

        if (shadowBitmap != null){
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    /**
     * Loads the blank tile, themed through WordsSurfaceView.loadTileBitmap when a theme is set,
     * and scales it to tileSize square. On an out-of-memory error, a held shadow bitmap is
     * recycled and one more attempt is made; with no shadow bitmap there is no retry and null is
     * returned.
     */
    private Bitmap createBlankBitmap() {

        Bitmap blank = null;
        Bitmap retval = null;

        final Resources res = this.context.getResources();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither=false;
        opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
        opts.inScaled=false;

        try {
            if(this.theme != null) {
                blank = WordsSurfaceView.loadTileBitmap(this.context, R.drawable.letterblank, opts, this.theme);
            }
            else {
                blank = BitmapFactory.decodeResource(res, R.drawable.letterblank, opts);
            }

            retval = Bitmap.createScaledBitmap(blank, tileSize, tileSize, true);
        } catch (OutOfMemoryError e) {
            if(shadowBitmap != null) {
                shadowBitmap.recycle();
                shadowBitmap = null;

                try {
                    if (blank != null) {
                        blank.recycle();
                        blank = null;
                    }
                    if(this.theme != null) {
                        blank = WordsSurfaceView.loadTileBitmap(this.context, R.drawable.letterblank, opts, this.theme);
                    }
                    else {
                        blank = BitmapFactory.decodeResource(res, R.drawable.letterblank, opts);
                    }
                    retval = Bitmap.createScaledBitmap(blank, tileSize, tileSize, true);
                } catch (OutOfMemoryError e2) {
                }
            }
        }
        if (blank != null) {
            blank.recycle();
        }

        return retval;
    }

    /**
     * Same scheme as createBlankBitmap, scaled to shadowSize. On failure it gives up blankBitmap
     * for its single retry.
     */
    private Bitmap createShadowBitmap() {

        Bitmap shadow = null;
        Bitmap retval = null;

        final Resources res = this.context.getResources();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither=false;
        opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
        opts.inScaled=false;

        try {

            if(this.theme != null) {
                shadow = WordsSurfaceView.loadTileBitmap(this.context, R.drawable.wwf_letterblank_shadow, opts, this.theme);
            }
            else {
                shadow = BitmapFactory.decodeResource(res, R.drawable.wwf_letterblank_shadow, opts);
            }

            retval = Bitmap.createScaledBitmap(shadow, shadowSize, shadowSize, true);
        } catch (OutOfMemoryError e) {
            if(blankBitmap != null) {
                blankBitmap.recycle();
                blankBitmap = null;

                try {
                    if (shadow != null) {
                        shadow.recycle();
                        shadow = null;
                    }
                    if(this.theme != null) {
                        shadow = WordsSurfaceView.loadTileBitmap(this.context, R.drawable.wwf_letterblank_shadow, opts, this.theme);
                    }
                    else {
                        shadow = BitmapFactory.decodeResource(res, R.drawable.wwf_letterblank_shadow, opts);
                    }
                    retval = Bitmap.createScaledBitmap(shadow, shadowSize, shadowSize, true);
                } catch (OutOfMemoryError e2) {
                }
            }
        }
        if (shadow != null) {
            shadow.recycle();
        }

        return retval;
    }

    /**
     * Draws the enlarged form with (x, y) as the shadow's top-left corner. Multi-character letters
     * use the word paint and offset, and the baseline is lowered by half bigLetterSize. The score
     * is right-aligned: with shadowSize 150 and bigScoreSize 30 it sits at x + 112.5, y + 34. A
     * score of 0 or less is omitted.
     */
    public final void drawTile(Canvas canvas, final String letter, final int score, final int x, final int y) {

        if (shadowBitmap == null) {
            shadowBitmap = createShadowBitmap();
        }
        if (shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, x, y, null);
        }

        if (letter != null) {
            if (letter.length() > 1) {
                canvas.drawText(letter, bigWordX + x, bigWordY + y + bigLetterSize / 2, bigWordPaint);
            } else {
                canvas.drawText(letter, bigLetterX + x, bigLetterY + y + bigLetterSize / 2, bigLetterPaint);
            }
        }

        if (score > 0) {

            canvas.drawText("" + score, shadowSize + x - bigScoreSize - bigScoreSize/4f, y + bigScoreSize + 4f, bigScorePaint);
        }
    }

    /**
     * Blank types draw blankLetter with score 0. Other types take their letter from TileTypeList
     * but use the score passed in. altText switches to the alternate-color paints.
     */
    public final void drawLetter(Canvas canvas, final int letterId, final int score, final String blankLetter, final int x, final int y, final boolean altText) {
        if (!TileTypeList.isBlankType(letterId)) {
            final Tile t = TileTypeList.getTileType(letterId);
            drawTileContent(canvas, t.letter, score, altText, x, y);
        } else {
            drawTileContent(canvas, blankLetter, 0, altText, x, y);
        }
    }

    /**
     * preScale changes the caller's matrix in place. Tablets scale by scaledTileSize / tileSize
     * (90 / 60 gives 1.5), phones by 1. The score drawn is the tile type's count field, not a
     * passed value.
     */
    public final void drawMatrixTile(final Canvas canvas, final int letterId, final Matrix m) {
        final Tile tile = TileTypeList.getTileType(letterId);
        final String blankLetter = tile.letter;
        final byte value = tile.count;
        float xRatio = 1;
        if(ServiceLocator.isTablet() == true){
            xRatio = (float) scaledTileSize / (float) tileSize;
        }
        float yRatio = xRatio;

        m.preScale(xRatio, yRatio);

        if (blankBitmap == null) {
            blankBitmap = createBlankBitmap();
        }
        if (blankBitmap != null) {
            //draw the tile
            canvas.drawBitmap(blankBitmap, m, null);
        }

        //draw the text, if non-blank
        if(blankLetter != TileTypeList.getBlankTileType().letter) {
            final float[] matrixValues = new float[9];
            m.getValues(matrixValues);

            //only do this if the tile size is valid
            if(matrixValues[0] != 0) {
                final float [] letterPts = {(blankLetter != null && blankLetter.length() > 1 ? wordX : letterX)
                        , (blankLetter != null && blankLetter.length() > 1 ? wordY : letterY) + (letterTextSize/2)};
                m.mapPoints(letterPts);

                // Copies are made so the shared static paints keep their sizes. The letter size is
                // scaled by the matrix's y scale (index 4), the score only by xRatio.
                final Paint letterText = new Paint(blankLetter != null && blankLetter.length() > 1 ? wordPaint : letterPaint);
                letterText.setTextSize(letterText.getTextSize() * matrixValues[4]);

                final float[] scorePts = {(tileSize - (scoreTextSize/2)), scoreTextSize + 2};
                m.mapPoints(scorePts);

                final Paint scoreText = new Paint(scorePaint);
                scoreText.setTextSize(scoreText.getTextSize() * xRatio);

                if (blankLetter != null) {
                    canvas.drawText(blankLetter, letterPts[0], letterPts[1], letterText);
                }
                if (value > 0) {
                    canvas.drawText(String.valueOf(value), scorePts[0], scorePts[1], scoreText);
                }
            }
        }
    }

    /**
     * Unscaled tile with top-left corner at (x, y). For tileSize 60, a single letter is centered
     * at x + 27 with its baseline at y + 48, and the score is right-aligned at x + 53, y + 17.
     */
    private void drawTileContent(final Canvas canvas, final String letter, final int score, final boolean altText, final int x, final int y) {
        if (blankBitmap == null) {
            blankBitmap = createBlankBitmap();
        }
        if (blankBitmap != null) {
            canvas.drawBitmap(blankBitmap, x, y, null);
        }

        if (letter != null) {
            if (letter.length() > 1) {
                canvas.drawText(letter, wordX + x, wordY + y + letterTextSize/2, altText? wordAltPaint : wordPaint);
            } else {
                canvas.drawText(letter, letterX + x, letterY + y + letterTextSize/2, altText? letterAltPaint: letterPaint);
            }
        }

        if (score > 0) {
            canvas.drawText("" + score, tileSize + x - (scoreTextSize/2), scoreTextSize + y + 2, altText? scoreAltPaint: scorePaint);
        }
    }

    public final int getTileSize() {
        return tileSize;
    }

    public final int getScaledTileSize() {
        return scaledTileSize;
    }

    public final int getSlotWidth() {
        return slotWidth;
    }

    public final int getShadowSize() {
        return shadowSize;
    }

    public final int getScoreTextSize() {
        return scoreTextSize;
    }

    /**
     * With CENTER alignment the x passed to drawText is the text's center; with RIGHT it is the
     * text's right edge.
     */
    private static void configurePaint(final Paint paint, final Paint.Align align, final float textSize, final int color) {
        paint.setTypeface(UiHelper.getTypeface());
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    public final float getLerpDuration() {
        return lerpDuration;
    }
}
