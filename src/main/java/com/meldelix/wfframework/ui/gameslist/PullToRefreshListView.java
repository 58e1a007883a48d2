/*
 * Turns a ListView into a pull-to-refresh list. Dragging down past the top scrolls the list's own
 * content and moves a PullToRefreshHeaderView that lives in the parent RelativeLayout; releasing
 * far enough sets refreshing. While refreshing, a zero-height header spacer inside the list is
 * grown to the header's height so the header stays open above the rows; settleHeader shrinks it
 * back. A GestureDetector drives the drag, onTouchEvent starts the return animation on release,
 * and animHandler steps two animations: message 1 returns the list after a release, and message 2
 * collapses the header after a refresh. Callers report the end of loading with onRefreshComplete,
 * and a refresh that finishes mid-drag is held in refreshPending until the drag ends.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;

public class PullToRefreshListView extends ListView
{
    Refreshable refreshListener;

    /**
     * Found in the parent layout on the first onSizeChanged, so it is null until the list has been
     * sized.
     */
    PullToRefreshHeaderView headerView;
    /**
     * Header row inside the list whose height is either 0 or headerHeight; spacerVisible records
     * which.
     */
    View headerSpacer;

    /**
     * Height of the header body, measured once in onSizeChanged and used as the unit for the pull
     * thresholds and the spacer height.
     */
    int headerHeight;

    /**
     * refreshing is set when a pull is released while the release prompt shows, and cleared when
     * the header collapses. refreshPending marks a refresh that completed while pulling was still
     * true.
     */
    boolean refreshing;
    boolean refreshPending;
    boolean pulling;

    /**
     * Sum of the GestureDetector's distanceY since the pull began. Distances are negative while
     * the finger moves down, so a positive total means the user pushed back past the starting
     * point.
     */
    float pullDistance;
    /**
     * 0 shows the pull prompt and 1 the release prompt; the drag changes it only while not
     * refreshing.
     */
    int pullState;
    boolean spacerVisible;
    
    private GestureDetector gestureDetector;
    private boolean initialized;
    /**
     * Cached from onScroll. The spacer is list position 0, so 0 means the top of the list is
     * showing.
     */
    int firstVisiblePosition;
    private Rect touchBounds;
    private boolean headerMeasured;

    boolean pullEnabled = true;

    /**
     * Shared by both animations: start time, starting scroll offset and length in milliseconds.
     * animatingBack makes the first message 2 restart the clock.
     */
    long animStartTime;
    int animStartOffset;
    int animDuration;
    boolean animatingBack = false;

    AbsListView.OnScrollListener userScrollListener;

    public PullToRefreshListView(Context context)
    {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void setOnRefreshListener(Refreshable refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    /**
     * Until init has installed its own listener, calls go straight to ListView. After that the
     * caller's listener is stored, and the internal listener forwards every scroll to it.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) 
    {
        if (!initialized)
            super.setOnScrollListener(l);
        else
            userScrollListener = l;
    }

    private void init()
    {
        touchBounds = new Rect();

        // No dividers after the header views
        this.setHeaderDividersEnabled(false);

        // Add the extra view used for pulling
        headerSpacer = new View(getContext());
        headerSpacer.setClickable(false);
        headerSpacer.setLongClickable(false);

        addHeaderView(headerSpacer);

        this.spacerVisible = true;

        // Add a listener
        setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
                if (userScrollListener != null)
                {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {
                if (userScrollListener != null)
                {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (pullEnabled)
                {
                    firstVisiblePosition = firstVisibleItem;

                    // While a refresh holds the header open and no drag is active, the header
                    // follows the first row's top plus headerHeight so it scrolls with the list.
                    // Scrolling past the spacer hides it.
                    if ((firstVisibleItem == 0) && (refreshing && !pulling) && (headerView != null) && (getChildCount() > 0))
                    {
                        headerView.setVisibility(VISIBLE);
                        headerView.setOffset(getChildAt(0).getTop() + (refreshing ? headerHeight : 0));
                    }
                    else if (firstVisibleItem > 0)
                    {
                        headerView.setVisibility(INVISIBLE);
                    }
                }
            }
        });
        initialized = true;

        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            public void onShowPress(MotionEvent e) {

            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag becomes a pull only when position 0 is first, its top is at 0, and this
                // step would scroll above zero. Once pulling, every later move is applied the same
                // way.
                if (pulling || (firstVisiblePosition == 0 && getChildAt(0).getTop() == 0 && getScrollY() + distanceY < 0)) {
                    scrollBy(0, (int) distanceY);

                    if (!pulling) 
                    {
                        pullDistance = 0;
                        // On the first step of a pull, a cancel copy of the event goes straight to
                        // ListView's own touch handling, so the list drops its own scroll and
                        // press tracking.
                        MotionEvent event = MotionEvent.obtain(e2);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        PullToRefreshListView.super.onTouchEvent(event);
                        event.recycle();
                        headerView.setVisibility(VISIBLE);
                    }

                    pullDistance += distanceY;
                    headerView.setOffset(-getScrollY() + (refreshing ? headerHeight : 0));

                    // Just started dragging
                    pulling = true;

                    if (!refreshing)
                    {
                        // Identify and cache the current pull state
                        int newPullState = (int) ((-getScrollY() > headerHeight * 2) ? 1 : 0);

                        // Example: headerHeight 60 and scrollY -130 give 130 > 120, so the state
                        // is 1 and the release text shows. The text is set only when the state
                        // actually changes.
                        if (pullState != newPullState)
                        {
                            headerView.setStatusText((newPullState == 0) ?
                                                                            StringIds.pull_to_refresh_pull :
                                                                                StringIds.pull_to_refresh_release);
                            pullState = newPullState;
                        }
                    }

                    // Pushing back above the starting point ends the pull, and later moves scroll
                    // the list normally unless the top condition holds again.
                    if (pullDistance > 0)
                    {
                        pulling = false;
                    }

                    // We've handled this event
                    return true;
                }

                // dispatchTouchEvent ignores this return value and always passes the event on to
                // the list.
                pulling = false;
                return true;
            }

            public void onLongPress(MotionEvent e) {

            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public boolean onDown(MotionEvent e) {
                return true;
            }
        };

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    // Handles an async call to scroll back to top, etc.
    private Handler animHandler = new Handler() {
        // Each animation step re-sends its own message at once, so an animation advances on every
        // pass of the UI thread's queue until its duration runs out.
        public void handleMessage(Message msg) {
            long curTime = System.currentTimeMillis();

            switch (msg.what) {
                case 1: {
                    // Are we done animating?
                    if (curTime - animStartTime > animDuration) {
                        // When time is up, the end state depends on refresh status: a refresh that
                        // completed mid-drag is settled, no refresh resets everything, and an
                        // active refresh keeps the header open.
                        headerView.setOffset((refreshing ? headerHeight : 0));

                        // Refresh completed while the user was still dragging
                        if (refreshPending) {

                            refreshPending = false;
                            scrollTo(0, 0);
                            headerView.setOffset(headerHeight);
                            settleHeader();
                        }
                        else if (!refreshPending && !refreshing) {
                            headerView.setVisibility(INVISIBLE);
                            headerView.setRefreshing(false);
                            pullState = 0;

                            scrollTo(0, 0);
                            headerView.setOffset(0);
                        }
                        else if (refreshing && spacerVisible) {
                            // Were done
                            setSelection(0);
                            scrollTo(0, 0);
                            headerView.setOffset(headerHeight);
                        }
                        else if (refreshing && !spacerVisible) {
                            // Here the refresh holds open for the first time, so the spacer takes
                            // over from the scroll offset. The list is held at -headerHeight now;
                            // the posted step zeroes the scroll, grows the spacer to headerHeight
                            // and only then calls refreshListener.onComplete.
                            spacerVisible = true;

                            post(new Runnable() {
                                public void run() {
                                    // Adjust back down to sit properly at the top
                                    scrollTo(0, 0);

                                    headerView.setRefreshing(refreshing);
                                    headerSpacer.getLayoutParams().height = headerHeight;
                                    headerSpacer.requestLayout();

                                    if (refreshListener != null) {
                                        refreshListener.onComplete();
                                    }
                                }
                            });
                            scrollTo(0, -headerHeight);
                            headerView.setOffset(headerHeight);
                        }

                        break;
                    }

                    // Example: a release at -150 with headerHeight 60 that starts a refresh gives
                    // endY -60 and startY -90. Halfway through, progress is 0.5, y is -45 and the
                    // list scrolls to -105, easing linearly to -60.
                    int endY = refreshing && !spacerVisible ? -headerHeight: 0;

                    // How far to go?
                    float startY = animStartOffset - endY;
                    float progress = 1 - ((float) (curTime - animStartTime))/animDuration;
                    int y = (int) (progress * startY);

                    // Move the view
                    scrollTo(0, endY + y);

                    // Move pull indicator
                    headerView.setOffset(-getScrollY() + (spacerVisible ? headerHeight : 0));

                    // Just queue up the next one
                    sendEmptyMessage(1);
                    break;
                }

                case 2: {

                    // The first message only restarts the clock and re-sends, so the collapse is
                    // timed from the handler's first run.
                    if (animatingBack)
                    {
                        // Restart timing for the collapse animation
                        animStartTime = curTime;

                        sendEmptyMessage(2);
                        animatingBack = false;
                        break;
                    }
                    else if (curTime - animStartTime > animDuration) {

                        // Finished: the spacer is removed and the list and header return to their
                        // idle, hidden state.
                        headerView.setOffset(headerHeight);
                        refreshing = false;
                        headerSpacer.getLayoutParams().height = 0;
                        headerSpacer.requestLayout();
                        spacerVisible = false;

                        setSelection(0);
                        scrollTo(0, 0);
                        headerView.setOffset(0);
                        headerView.setVisibility(INVISIBLE);
                        headerView.setRefreshing(false);
                        pullState = 0;

                        break;
                    }

                    // The list scrolls up linearly while the header slides up by the same amount.
                    // Example: animStartOffset 60 over 400 ms gives y 30 at 200 ms, with a header
                    // offset of 30.
                    int y = (int) ((animStartOffset * (curTime - animStartTime))/(float) animDuration);

                    // Move the view
                    scrollTo(0, y);

                    // Move pull indicator
                    headerView.setOffset(-y + animStartOffset);

                    sendEmptyMessage(2);
                    break;
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a collapse is running, every touch is swallowed by returning true without reaching
        // the list.
        if (! animHandler.hasMessages(2)) {
            if (pullEnabled)
            {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new press inside the list during an animation stops it and snaps the
                    // header through resetHeader.
                    if (touchBounds.contains((int) ev.getX(), (int) ev.getY()) && (animHandler.hasMessages(1) || animHandler.hasMessages(2)))
                    {
                        resetHeader();
                    }
                }

                // Every event feeds the gesture detector before normal dispatch; the detector is
                // what starts and extends pulls.
                gestureDetector.onTouchEvent(ev);
            }

            return super.dispatchTouchEvent(ev);
        }
        else
            return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        touchBounds.set(0, 0, w, h);

        // Adjust the header position
        if (!headerMeasured) {

            // Runs once. It requires the parent to be a RelativeLayout that holds the header view,
            // and it reads headerHeight from the header body's laid-out height.
            headerMeasured = true;
            headerView = (PullToRefreshHeaderView) ((RelativeLayout) getParent()).findViewById(ViewIds.pull_to_refresh_header);
            headerView.setVisibility(INVISIBLE);

            RelativeLayout.LayoutParams headerlp = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
            RelativeLayout.LayoutParams listlp = (RelativeLayout.LayoutParams) getLayoutParams();

            View body = headerView.findViewById(ViewIds.pull_to_refresh_header_body);
            headerHeight = body.getHeight();

            // The header sits just above the visible area. For example, list top margin 40 and
            // header 60 give 40-60 = -20.
            headerlp.topMargin = listlp.topMargin - headerHeight;
            headerView.requestLayout();

            headerView.setRefreshing(false);

            // Collapse the spacer
            if (headerSpacer.getLayoutParams() != null) {

                headerSpacer.getLayoutParams().height = 0;
                headerSpacer.requestLayout();
            }

            spacerVisible = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // While pulling, all events are consumed here. Up or cancel starts the return animation,
        // and it begins a refresh if the release prompt was showing.
        if (pulling) {

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Animate the list back
                animStartOffset = getScrollY();
                pulling = false;

                if (!refreshing && pullState == 1) {
                    refreshing = true;
                }

                animStartTime = System.currentTimeMillis();

                // Longer pulls return faster. Example: headerHeight 60 and offset -150 give 150,
                // not over 180, so velocity 6 and a duration of 300*150/360 = 125 ms. An offset of
                // -240 gives velocity 12 and 100 ms; integer division truncates.
                int velocity = (-animStartOffset > headerHeight * 3) ? 12 : 6;
                animDuration = Math.abs(300 * animStartOffset/(velocity * headerHeight));

                animHandler.sendEmptyMessage(1);
            }

            handled = true;
        }
        else {

            // A refresh that completed during the drag is settled on the next normal touch.
            if (refreshPending) {
                settleHeader();
                refreshPending = false;
            }

            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    // Hides the refreshing header
    public final void settleHeader() {

        // If the top of the list is showing, animate the spacer out. Otherwise,
        // just hide the spacer and re-position
        if (refreshing) {
            // At the top, the collapse starts from the first row's top plus headerHeight, so a
            // fully open 60-pixel header animates 60 pixels. Elsewhere the spacer is dropped at
            // once and the selection moves back one position from the cached first visible one.
            if (firstVisiblePosition == 0) {
                float offset = getChildAt(0).getTop();

                animStartTime = System.currentTimeMillis();
                animStartOffset = (int) offset + headerHeight;
                animDuration = 400;
                animatingBack = true;

                animHandler.sendEmptyMessage(2);
            }
            else {
                refreshing = false;
                spacerVisible = false;

                headerView.setRefreshing(false);
                headerView.setVisibility(INVISIBLE);

                headerSpacer.getLayoutParams().height = 0;
                headerSpacer.requestLayout();

                setSelection(firstVisiblePosition - 1);
            }
        }
    }

    // Call after data as been reloaded
    public final void onRefreshComplete(boolean cancelled) {

        // A cancel ends refreshing and snaps back at once. A completion during a drag is deferred
        // through refreshPending to the end of the return animation or the next touch; otherwise
        // the header collapses now. A call when not refreshing and not cancelled does nothing.
        if (cancelled) {
            refreshing = false;
            resetHeader();
        }
        else if (refreshing) {
            if (pulling)
                refreshPending = true;
            else {
                settleHeader();
                refreshPending = false;
            }
        }
    }

    public final void setPullEnabled(boolean enabled)
    {
        pullEnabled = enabled;
    }

    private void resetHeader()
    {
        // Cancels both animations, then sets header visibility and spacer height straight to the
        // state that refreshing implies, with no animation.
        animHandler.removeMessages(1);
        animHandler.removeMessages(2);

        if (firstVisiblePosition == 0)
        {
            setSelection(0);
            scrollTo(0, 0);
        }

        if (headerView != null && headerSpacer != null) {
            headerView.setRefreshing(refreshing);

            if (!refreshing) {
                headerView.setVisibility(INVISIBLE);
                headerSpacer.getLayoutParams().height = 0;
                spacerVisible = false;
            }
            else {
                headerView.setOffset(headerHeight);
                headerView.setVisibility(VISIBLE);
                headerSpacer.getLayoutParams().height = headerHeight;
                spacerVisible = true;
            }

            headerSpacer.requestLayout();
        }

        pulling = false;
    }
}
