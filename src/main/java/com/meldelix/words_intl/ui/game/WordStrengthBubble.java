/*
 * Draws a speech-bubble overlay anchored to a board cell of a WordsSurfaceView. In its normal mode
 * it shows a meter whose needle sweeps toward a strength value, above a message or an invalid-word
 * heading. When outOfUses is set it shows a title, a text block and a store button instead.
 * initialize must run before draw: it sizes the shared static paints from the surface's score text
 * size and loads strings. Each frame, advance moves the needle and plays a sound once. draw then
 * places the arrow and box from the anchor column and row, the zoom state and the direction, and
 * asks the surface to re-center when the box leaves the visible area. reset clears the anchor and
 * frees the bitmaps; release also drops the surface.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.Word;

import java.util.ArrayList;
import java.util.List;

public final class WordStrengthBubble {
    /**
     * These paints are static and shared by every instance; each initialize reconfigures them for
     * its own scale factor.
     */
    private static final TextPaint invalidWordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint buttonPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Flags 3 combine ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2), smoothing the scaled meter
     * and the rotated needle.
     */
    private static final Paint bitmapPaint = new Paint(3);
    /**
     * A negative column or row means no anchor: advance then does nothing and draw draws nothing.
     */
    private int column = -1;
    private Context context;
    private NinePatchDrawable bubbleBackground;
    private Rect bubbleBounds;
    private Point bubbleOffset;
    private Point bubblePosition;
    private BubbleDirection direction;
    private NinePatchDrawable buttonBackground;
    private Rect buttonBounds;
    private String buttonText;
    private Rect buttonTextBounds;
    /**
     * Needle animation: the needle reaches strength once animElapsed reaches animDuration.
     */
    private float animDuration;
    private float animElapsed;
    /**
     * Makes advance play its result sound once, on the frame the needle settles.
     */
    private boolean animationPending;
    private Bitmap arrowBitmap;
    private Bitmap meterBitmap;
    private Bitmap needleBitmap;
    private Rect needleBounds;
    private Matrix needleMatrix;
    /**
     * The value actually drawn, ramping from 0 to strength during the animation.
     */
    private float needleStrength;
    private boolean initialized;
    private String invalidWordText;
    private List<Word> invalidWords;
    private StringBuffer wordBuffer;
    private List<Word> validWords;
    private StaticLayout messageLayout;
    private boolean outOfUses;
    private int padding;
    private int smallPadding;
    private int row;
    /**
     * Stays 1 on phones; on tablets initialize raises it to enlarge the text.
     */
    private float scaleFactor;
    private StaticLayout strengthLayout;
    private float strength;
    /**
     * False selects invalid-word mode: no needle animation, the invalid heading, and sound 1011.
     */
    private boolean strengthReady;
    private WordsSurfaceView surfaceView;
    private String titleText;

    /**
     * Row and column both start at -1, so a new bubble has no anchor.
     */
    public WordStrengthBubble(Context context) {
        row = -1;
        initialized = false;
        scaleFactor = 1.0F;
        this.context = context;
    }

    /**
     * Runs its setup only once per initialized cycle; after release, the next call reconfigures
     * the paints and reloads the strings.
     */
    public final WordStrengthBubble initialize(WordsSurfaceView wordssurfaceview) {
        if (!initialized) {
            surfaceView = wordssurfaceview;
            if (com.meldelix.wfframework.ServiceLocator.isTablet()) {
                // Tablets scale by the reported differenceFactor times 1.3; with the default
                // factor of 1 that gives 1.3.
                scaleFactor = ServiceLocator.getReporter().getFloat("differenceFactor", 1.0F) * 1.3F;
            }
            Typeface typeface = UiHelper.getTypeface();
            invalidWordPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            // Color -1 is opaque white (0xFFFFFFFF).
            invalidWordPaint.setColor(-1);
            invalidWordPaint.setTextSize(scaleFactor * (float) surfaceView.getTileFactory().getScoreTextSize());
            invalidWordPaint.setTypeface(typeface);
            invalidWordPaint.setDither(false);
            messagePaint.setColor(-1);
            messagePaint.setTextSize(scaleFactor * (float) surfaceView.getTileFactory().getScoreTextSize());
            messagePaint.setTypeface(typeface);
            messagePaint.setDither(false);
            titlePaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            titlePaint.setColor(-1);
            titlePaint.setTextSize(surfaceView.getTileFactory().getScoreTextSize() * 1.4F * scaleFactor);
            titlePaint.setTypeface(typeface);
            titlePaint.setDither(false);
            subtitlePaint.setColor(-1);
            // The subtitle and button sizes are not multiplied by scaleFactor, unlike the other
            // three paints.
            subtitlePaint.setTextSize(1.2F * (float) surfaceView.getTileFactory().getScoreTextSize());
            subtitlePaint.setDither(false);
            buttonPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            buttonPaint.setColor(0xff000000);
            buttonPaint.setTextSize(1.4F * (float) surfaceView.getTileFactory().getScoreTextSize());
            buttonPaint.setTypeface(typeface);
            buttonPaint.setDither(false);
            // 22 dp around the bubble's contents and 10 dp between its rows.
            padding = UiHelper.dpToPx(surfaceView.getContext(), 22);
            smallPadding = UiHelper.dpToPx(surfaceView.getContext(), 10);
            invalidWords = new ArrayList<>();
            validWords = new ArrayList<>();
            wordBuffer = new StringBuffer();
            invalidWordText = context.getString(R.string.txt_word_strength_invalid_word);
            buttonText = context.getString(R.string.btn_word_strength_store);
            titleText = context.getString(R.string.txt_word_strength_out_of_uses_title);
            bubbleOffset = new Point();
            bubbleBounds = new Rect();
            needleBounds = new Rect();
            needleMatrix = new Matrix();
            buttonBounds = new Rect();
            buttonTextBounds = new Rect();
            // The button's base size is the measured size of its text.
            buttonPaint.getTextBounds(buttonText, 0, buttonText.length(), buttonTextBounds);
            buttonBounds.set(0, 0, buttonTextBounds.width(), buttonTextBounds.height());
            // A negative inset grows the rectangle by 2*smallPadding on every side: text of 100x20
            // with smallPadding 10 becomes 140x60.
            buttonBounds.inset(-(smallPadding << 1), -(smallPadding << 1));
            initialized = true;
        }
        return this;
    }

    /**
     * Clearing initialized makes draw a no-op before surfaceView is nulled, so no frame can use
     * the dropped surface.
     */
    public final void release() {
        initialized = false;
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (meterBitmap != null) {
            meterBitmap.recycle();
            meterBitmap = null;
        }
        if (needleBitmap != null) {
            needleBitmap.recycle();
            needleBitmap = null;
        }
        wordBuffer = null;
        bubbleBackground = null;
        buttonBackground = null;
        surfaceView = null;
    }

    /**
     * Returns whether the bubble is anchored, which tells the caller a redraw is still wanted.
     * Invalid mode and a finished animation both snap the needle to strength. A duration of 0 with
     * elapsed 0 counts as finished, which avoids dividing by zero.
     */
    public final boolean advance(float f) {
        if (hasAnchor())
            if (!strengthReady || animDuration >= 0.0F && animElapsed >= animDuration) {
                needleStrength = strength;
                // Sound choice: 1011 when invalid; 1012 above 0.33 up to 0.66; 1013 above 0.66 up
                // to 0.9; 1014 above 0.9. A strength of 0.33 or less plays nothing.
                if (animationPending) {
                    animationPending = false;
                    if (!strengthReady)
                        ServiceLocator.getLedger().playSound(1011);
                    else
                    if (strength > 0.33F && strength <= 0.66F)
                        ServiceLocator.getLedger().playSound(1012);
                    else
                    if (strength > 0.66F && strength <= 0.9F)
                        ServiceLocator.getLedger().playSound(1013);
                    else
                    if (strength > 0.9F)
                        ServiceLocator.getLedger().playSound(1014);
                }
            } else {
                // The fraction is taken before adding this frame's time, so the needle trails by
                // one frame: strength 0.8, duration 1.0, elapsed 0.5 gives 0.4.
                needleStrength = strength * (animElapsed / animDuration);
                animElapsed = animElapsed + f;
            }
        return hasAnchor();
    }

    /**
     * Two branches share one layout scheme. The anchor is the cell's top-left corner in board
     * pixels, and the arrow is centered on it. The box is built around the anchor, then pushed
     * past the arrow on the side that direction names. The out-of-uses branch needs only
     * arrowBitmap; the meter branch also needs meterBitmap.
     */
    public final void draw(Canvas canvas) {
        if (outOfUses) {
            if (initialized && column >= 0 && row >= 0 && arrowBitmap != null) {
                int i;
                int j;
                if (surfaceView.isZoomingIn()) {
                    // During a zoom-in, the cell size runs from cell size to tile size by the zoom
                    // fraction. With cell 48, tile 96 and half the zoom done, the size is 72, so
                    // column 3 sits at x 216.
                    float f = lerp(surfaceView.getCellSize(), surfaceView.getTileSize(), surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration());
                    bubblePosition = new Point((int) ((float) column * f + 0.5F), (int) ((float) row * f + 0.5F));
                    j = (int) f;
                } else
                if (surfaceView.isZoomingOut()) {
                    float f1 = lerp(surfaceView.getTileSize(), surfaceView.getCellSize(), surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration());
                    bubblePosition = new Point((int) ((float) column * f1 + 0.5F), (int) ((float) row * f1 + 0.5F));
                    j = (int) f1;
                } else {
                    if (surfaceView.isZoomedIn())
                        j = surfaceView.getTileSize();
                    else
                        j = surfaceView.getCellSize();
                    bubblePosition = toScreenPoint(column, row, surfaceView.isZoomedIn());
                }
                // Top-left of the arrow bitmap, chosen so the arrow's center falls on the anchor
                // point.
                bubbleOffset.set(bubblePosition.x - (arrowBitmap.getWidth() >> 1), bubblePosition.y - (arrowBitmap.getHeight() >> 1));
                // The sideways shift of the box is half a cell when zoomed in and a full cell
                // otherwise.
                if (surfaceView.isZoomedIn())
                    i = j >> 1;
                else
                    i = j;
                // Box width is the button plus padding on both sides. Height is two paddings plus
                // title, text block and button, each followed by smallPadding. Padding 22,
                // smallPadding 10, title 28, text 40 and button 140x60 give 184x202.
                bubbleBounds.set(bubblePosition.x, bubblePosition.y, bubblePosition.x + buttonBounds.width() + (padding << 1), bubblePosition.y + (padding << 1));
                bubbleBounds.bottom = bubbleBounds.bottom + ((int)titlePaint.getTextSize() + smallPadding);
                bubbleBounds.bottom = bubbleBounds.bottom + (strengthLayout.getHeight() + smallPadding);
                bubbleBounds.bottom = bubbleBounds.bottom + (buttonBounds.height() + smallPadding);
                // Moves the box so its center lands on its former top-left corner, which is the
                // anchor point: a box from x 100 to 284 moves to 8..192, centered on 100.
                bubbleBounds.offset(bubbleBounds.left - bubbleBounds.centerX(), bubbleBounds.top - bubbleBounds.centerY());
                // From here j is half a cell: the arrow is pushed that far off the anchor, toward
                // the side the box will sit on.
                j >>= 1;
                Point point1;
                switch (direction) {
                case UpLeft:
                    bubbleOffset.y = bubbleOffset.y - j;
                    // The box's bottom meets the arrow's raised top, and the box shifts left by i.
                    bubbleBounds.offset(-i, bubbleOffset.y - bubbleBounds.bottom);
                    break;

                case UpRight:
                    bubbleOffset.y = bubbleOffset.y - j;
                    bubbleBounds.offset(i, bubbleOffset.y - bubbleBounds.bottom);
                    break;

                case LeftUp:
                    bubbleOffset.x = bubbleOffset.x - j;
                    // The box's right edge meets the arrow's moved left edge, and the box shifts
                    // up by i.
                    bubbleBounds.offset(bubbleOffset.x - bubbleBounds.right, -i);
                    break;

                case LeftDown:
                    bubbleOffset.x = bubbleOffset.x - j;
                    bubbleBounds.offset(bubbleOffset.x - bubbleBounds.right, i);
                    break;

                case DownRight:
                    point1 = bubbleOffset;
                    point1.y = point1.y + j;
                    // On the top row the arrow drops 15 px more. At cell (0,0) it also moves 60 px
                    // right, and the box moves 60 px further with it.
                    if (row == 0)
                        if (column == 0) {
                            bubbleOffset.y = bubbleOffset.y + 15;
                            bubbleOffset.x = bubbleOffset.x + 60;
                            i += 60;
                        } else {
                            bubbleOffset.y = bubbleOffset.y + 15;
                        }
                    // The box's top sits just below the arrow bitmap.
                    bubbleBounds.offset(i, bubbleOffset.y + arrowBitmap.getHeight() - bubbleBounds.top);
                    break;

                case DownLeft:
                    point1 = bubbleOffset;
                    point1.y = point1.y + j;
                    if (row == 0)
                        bubbleOffset.y = bubbleOffset.y + 15;
                    bubbleBounds.offset(-i, bubbleOffset.y + arrowBitmap.getHeight() - bubbleBounds.top);
                    break;

                case RightUp:
                    Point point2 = bubbleOffset;
                    point2.x = point2.x + j;
                    // Leftmost column: the arrow moves 15 px further right.
                    if (column == 0)
                        bubbleOffset.x = bubbleOffset.x + 15;
                    bubbleBounds.offset(bubbleOffset.x + arrowBitmap.getWidth() - bubbleBounds.left, -i);
                    break;

                // RightDown is the only value left.
                default:
                    point2 = bubbleOffset;
                    point2.x = point2.x + j;
                    if (column == 0)
                        bubbleOffset.x = bubbleOffset.x + 15;
                    bubbleBounds.offset(bubbleOffset.x + arrowBitmap.getWidth() - bubbleBounds.left, i);
                    break;
                }
                boolean flag;
                // The visible strip runs horizontally from panX to panX plus the view width.
                if (bubbleBounds.left < surfaceView.getPanX() || bubbleBounds.right > surfaceView.getPanX() + surfaceView.getWidth())
                    flag = true;
                else
                    flag = false;
                boolean flag1;
                // The visible strip runs vertically from panY to panY plus the view height, minus
                // the rack height at the bottom.
                if (bubbleBounds.top < surfaceView.getPanY() || bubbleBounds.bottom > (surfaceView.getPanY() + surfaceView.getHeight()) - surfaceView.getRackHeight())
                    flag1 = true;
                else
                    flag1 = false;
                // Only the axes that overflow are passed, so centerView can re-center just those.
                if (flag || flag1)
                    surfaceView.centerView(flag, flag1);
                // The arrow is drawn before the background, so the box covers any overlap with the
                // arrow.
                canvas.drawBitmap(arrowBitmap, bubbleOffset.x, bubbleOffset.y, bitmapPaint);
                // The drawable loads lazily; on OutOfMemoryError the box is skipped this frame and
                // loading is retried on the next draw.
                if (bubbleBackground == null)
                    try {
                        bubbleBackground = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.wwf_word_strength_bg);
                    } catch (OutOfMemoryError outofmemoryerror1) { }
                if (bubbleBackground != null) {
                    bubbleBackground.setBounds(bubbleBounds);
                    bubbleBackground.draw(canvas);
                }
                // title
                int y = bubbleBounds.top + padding + (int)titlePaint.getTextSize();
                canvas.drawText(titleText, bubbleBounds.centerX(), y, titlePaint);
                // strength text
                drawLayout(strengthLayout, canvas, bubbleBounds.centerX() - (strengthLayout.getWidth() >> 1), padding + y);
                // Moves y past the text block, with padding above and below it, to the button's
                // top.
                y += padding + strengthLayout.getHeight() +  padding;

                // store button
                buttonBounds.offsetTo(bubbleBounds.centerX() - (buttonBounds.width() >> 1), y);
                if (buttonBackground == null) {
                    try {
                        buttonBackground = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.default_btn_ok);
                    } catch (OutOfMemoryError outofmemoryerror2) { }
                }
                if (buttonBackground != null) {
                    buttonBackground.setBounds(buttonBounds);
                    buttonBackground.draw(canvas);
                }
                // Adding half the text height to the button's center puts the text roughly in the
                // middle vertically.
                canvas.drawText(buttonText, buttonBounds.centerX(), buttonBounds.centerY() + (buttonTextBounds.height() >> 1), buttonPaint);
            }
        } else {
            if (initialized && column >= 0 && row >= 0 && arrowBitmap != null && meterBitmap != null) {
                int k;
                int l;
                if (surfaceView.isZoomingIn()) {
                    float f2 = lerp(surfaceView.getCellSize(), surfaceView.getTileSize(), surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration());
                    bubblePosition = new Point((int) ((float) column * f2 + 0.5F), (int) ((float) row * f2 + 0.5F));
                    l = (int) f2;
                } else
                if (surfaceView.isZoomingOut()) {
                    float f3 = lerp(surfaceView.getTileSize(), surfaceView.getCellSize(), surfaceView.getZoomProgress() / WordsSurfaceView.getZoomDuration());
                    bubblePosition = new Point((int) ((float) column * f3 + 0.5F), (int) ((float) row * f3 + 0.5F));
                    l = (int) f3;
                } else {
                    if (surfaceView.isZoomedIn())
                        l = surfaceView.getTileSize();
                    else
                        l = surfaceView.getCellSize();
                    bubblePosition = toScreenPoint(column, row, surfaceView.isZoomedIn());
                }
                bubbleOffset.set(bubblePosition.x - (arrowBitmap.getWidth() >> 1), bubblePosition.y - (arrowBitmap.getHeight() >> 1));
                if (surfaceView.isZoomedIn())
                    k = l >> 1;
                else
                    k = l;
                // The meter with padding around it, plus the message and one more padding. Invalid
                // mode also adds the heading's text size and a 10 px gap.
                bubbleBounds.set(bubblePosition.x, bubblePosition.y, bubblePosition.x + meterBitmap.getWidth() + (padding << 1), bubblePosition.y + meterBitmap.getHeight() + (padding << 1));
                if (strengthReady)
                    bubbleBounds.bottom = bubbleBounds.bottom + (messageLayout.getHeight() + padding);
                else
                    bubbleBounds.bottom = bubbleBounds.bottom + ((int)invalidWordPaint.getTextSize() + 10 + messageLayout.getHeight() + padding);
                bubbleBounds.offset(bubbleBounds.left - bubbleBounds.centerX(), bubbleBounds.top - bubbleBounds.centerY());
                l >>= 1;
                Point point;
                switch (direction) {
                case UpLeft:
                    bubbleOffset.y = bubbleOffset.y - l;
                    bubbleBounds.offset(-k, bubbleOffset.y - bubbleBounds.bottom);
                    break;

                case UpRight:
                    bubbleOffset.y = bubbleOffset.y - l;
                    bubbleBounds.offset(k, bubbleOffset.y - bubbleBounds.bottom);
                    break;

                case LeftUp:
                    bubbleOffset.x = bubbleOffset.x - l;
                    bubbleBounds.offset(bubbleOffset.x - bubbleBounds.right, -k);
                    break;

                case LeftDown:
                    bubbleOffset.x = bubbleOffset.x - l;
                    bubbleBounds.offset(bubbleOffset.x - bubbleBounds.right, k);
                    break;

                case DownRight:
                    point = bubbleOffset;
                    point.y = point.y + l;
                    if (row == 0)
                        if (column == 0) {
                            bubbleOffset.y = bubbleOffset.y + 15;
                            bubbleOffset.x = bubbleOffset.x + 60;
                            k += 60;
                        } else {
                            bubbleOffset.y = bubbleOffset.y + 15;
                        }
                    bubbleBounds.offset(k, bubbleOffset.y + arrowBitmap.getHeight() - bubbleBounds.top);
                    break;

                case DownLeft:
                    point = bubbleOffset;
                    point.y = point.y + l;
                    if (row == 0)
                        bubbleOffset.y = bubbleOffset.y + 15;
                    bubbleBounds.offset(-k, bubbleOffset.y + arrowBitmap.getHeight() - bubbleBounds.top);
                    break;

                case RightUp:
                    Point point3 = bubbleOffset;
                    point3.x = point3.x + l;
                    if (column == 0)
                        bubbleOffset.x = bubbleOffset.x + 15;
                    bubbleBounds.offset(bubbleOffset.x + arrowBitmap.getWidth() - bubbleBounds.left, -k);
                    break;

                default:
                    point3 = bubbleOffset;
                    point3.x = point3.x + l;
                    if (column == 0)
                        bubbleOffset.x = bubbleOffset.x + 15;
                    bubbleBounds.offset(bubbleOffset.x + arrowBitmap.getWidth() - bubbleBounds.left, k);
                    break;
                }
                boolean flag2;
                if (bubbleBounds.left < surfaceView.getPanX() || bubbleBounds.right > surfaceView.getPanX() + surfaceView.getWidth())
                    flag2 = true;
                else
                    flag2 = false;
                boolean flag3;
                if (bubbleBounds.top < surfaceView.getPanY() || bubbleBounds.bottom > (surfaceView.getPanY() + surfaceView.getHeight()) - surfaceView.getRackHeight())
                    flag3 = true;
                else
                    flag3 = false;
                if (flag2 || flag3)
                    surfaceView.centerView(flag2, flag3);
                canvas.drawBitmap(arrowBitmap, bubbleOffset.x, bubbleOffset.y, bitmapPaint);
                if (bubbleBackground == null)
                    try {
                        bubbleBackground = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.wwf_word_strength_bg);
                    } catch (OutOfMemoryError outofmemoryerror) { }
                if (bubbleBackground != null) {
                    bubbleBackground.setBounds(bubbleBounds);
                    bubbleBackground.draw(canvas);
                }
                // The meter area fills the bottom of the box inside the padding; the meter bitmap
                // is stretched into it.
                needleBounds.set(bubbleBounds.left + padding, (bubbleBounds.bottom - padding) - meterBitmap.getHeight(), bubbleBounds.right - padding, bubbleBounds.bottom - padding);
                if (needleBitmap == null)
                    try {
                        needleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wwf_word_strength_needle);
                    } catch (OutOfMemoryError outofmemoryerror3) { }
                if (needleBitmap != null) {
                    Rect rect = needleBounds;
                    // Needle angle in degrees: strength 0 gives -16, 0.5 gives 90, 1 gives 196.
                    int i1 = (int)(212F * needleStrength) - 16;
                    needleMatrix.reset();
                    // Moves the needle's pivot, at 89.36% of its width and half its height, to the
                    // origin so the rotation turns it about that point.
                    needleMatrix.postTranslate(-(int)((float)needleBitmap.getWidth() * 0.8936F), -(int)((float)needleBitmap.getHeight() * 0.5F));
                    needleMatrix.postRotate(i1);
                    // Places the pivot at the meter area's horizontal center, 70% of the way down.
                    needleMatrix.postTranslate((int)((float)rect.width() * 0.5F) + rect.left, (int)((float)rect.height() * 0.7F) + rect.top);
                }
                if (strengthReady)
                    drawLayout(messageLayout, canvas, bubbleBounds.centerX() - (strengthLayout.getWidth() >> 1), bubbleBounds.top + padding);
                else {
                    int j1 = bubbleBounds.top + padding + (int)invalidWordPaint.getTextSize();
                    // More than one invalid word appends "S" to the heading.
                    canvas.drawText(invalidWords.size() > 1 ? invalidWordText + "S" : invalidWordText, bubbleBounds.centerX(), j1, invalidWordPaint);
                    // The message starts 10 px below the heading's baseline.
                    drawLayout(messageLayout, canvas, bubbleBounds.centerX() - (strengthLayout.getWidth() >> 1), 10 + j1);
                }
                // The meter is drawn after the text and the needle after the meter, so the needle
                // stays on top.
                canvas.drawBitmap(meterBitmap, null, needleBounds, bitmapPaint);
                if (needleBitmap != null)
                    canvas.drawBitmap(needleBitmap, needleMatrix, bitmapPaint);
            }
        }
    }

    /**
     * StaticLayout draws at the origin, so the canvas is moved to (i, j) and restored afterwards.
     */
    private static void drawLayout(StaticLayout staticlayout, Canvas canvas, int i, int j) {
        canvas.save();
        canvas.translate(i, j);
        staticlayout.draw(canvas);
        canvas.restore();
    }

    private boolean hasAnchor() {
        return column >= 0 && row >= 0;
    }

    /**
     * Drops the anchor, so advance returns false and draw stops. The needle bitmap and both
     * drawables load lazily again in draw; the arrow and meter bitmaps must be supplied again
     * before the bubble can draw.
     */
    public final void reset() {
        column = -1;
        row = -1;
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (meterBitmap != null) {
            meterBitmap.recycle();
            meterBitmap = null;
        }
        if (needleBitmap != null) {
            needleBitmap.recycle();
            needleBitmap = null;
        }
        bubbleBackground = null;
        buttonBackground = null;
    }

    /**
     * Zoomed in, a cell is one tile size. Zoomed out, a cell is a fifteenth of the view width:
     * width 720 gives 48 px, so column 3 is at x 144.
     */
    private Point toScreenPoint(int i, int j, boolean flag) {
        Point point = new Point();
        if (flag) {
            point.x = i * surfaceView.getTileSize();
            point.y = j * surfaceView.getTileSize();
        } else {
            point.x = (int)((double)i * ((double)surfaceView.getWidth() * 1.0D / 15D));
            point.y = (int)((double)j * ((double)surfaceView.getWidth() * 1.0D / 15D));
        }
        return point;
    }

    /**
     * Linear blend: t 0 gives i, t 1 gives j; i 48, j 96, t 0.25 gives 60.
     */
    private static float lerp(int i, int j, float f) {
        return (float)i + ((float)j - (float)i) * f;
    }
}
