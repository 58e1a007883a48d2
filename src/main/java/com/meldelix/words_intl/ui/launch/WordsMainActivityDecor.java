/*
 * Root layout that sees every touch before its children do. dispatchTouchEvent first feeds the
 * gesture detector, then either swallows a touch-down inside the edge zone or passes the event on.
 * onTouchEvent records whether the superclass took the down event, and onFling reads that flag so
 * swipes fire only when the layout itself did not consume the gesture. Size changes record a
 * reference height and the current height, which isHeightReduced compares.
 */
package com.meldelix.words_intl.ui.launch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Root layout of the main activity. Remembers whether a touch gesture was
 * consumed by the layout, reports horizontal swipes to a {@link SwipeListener}
 * and swallows touch-down events that fall into the {@link EdgeZone}.
 */
public class WordsMainActivityDecor extends RelativeLayout implements GestureDetector.OnGestureListener {

    /**
     * True when the superclass handled the latest ACTION_DOWN; later events of that gesture reach
     * the superclass only when it is true, and flings count only when it is false.
     */
    private boolean touchConsumed;
    /**
     * Smaller of the display width and height in pixels, read once in init; it serves as the
     * zone's right edge and sizes the fling threshold.
     */
    private int screenMinSize;
    private boolean sizeKnown;
    private int initialHeight;
    private int currentHeight;
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener;
    private EdgeZone edgeZone;

    public WordsMainActivityDecor(Context context) {
        super(context);
        init();
    }

    public WordsMainActivityDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WordsMainActivityDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first call only sets sizeKnown, so initialHeight comes from the second call onward
        // while it is still 0; e.g. 1920, 1920, then 1200 gives initial 1920 and current 1200.
        if (sizeKnown && this.initialHeight == 0) {
            this.initialHeight = h;
        }
        sizeKnown = true;
        this.currentHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true so this layout keeps receiving the rest of the gesture, even when
        // the superclass declined the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchConsumed = super.onTouchEvent(ev);
        } else if (touchConsumed) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including downs the edge zone then swallows, so fling
        // tracking stays complete.
        gestureDetector.onTouchEvent(ev);
        // The right edge is taken as screenMinSize, not the view width; e.g. with 1080 and an edge
        // size of 40, downs with x above 1040 and y below the top offset are swallowed.
        if (edgeZone != null && edgeZone.isEnabled() && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getX() > screenMinSize - edgeZone.getEdgeSize()) && ev.getY() > edgeZone.getTopOffset()) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only when the down was not consumed, motion is more horizontal than
        // vertical and travel exceeds a quarter of screenMinSize (1080 gives over 270 px). Only
        // right-to-left flings notify the listener, but every qualifying fling returns true.
        if (!touchConsumed) {
            if (Math.abs(velocityY) < (Math.abs(velocityX))) {
                if (Math.abs((e2.getX()) - (e1.getX())) > screenMinSize / 4) {
                    if (swipeListener != null) {
                        if (e1.getX() > e2.getX()) {
                            swipeListener.onSwipe();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public final void setEdgeZone(EdgeZone edgeZone) {
        this.edgeZone = edgeZone;
    }

    public final void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Stays false while initialHeight is still 0, that is, until a second size change has been
     * seen.
     */
    public final boolean isHeightReduced() {
        return this.initialHeight > this.currentHeight;
    }

    private void init() {
        gestureDetector = new GestureDetector(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Metrics are read once at construction, so later rotation does not change screenMinSize.
        screenMinSize = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels :
            displayMetrics.heightPixels;
    }
}
