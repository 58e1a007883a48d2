/*
 * A horizontal scroll view that passes every touch to a GestureDetector backed by a
 * ScrollDirectionDetector, and intercepts touches from its children whenever that detector returns
 * true. It keeps a copy of the latest down event. When interception starts, it replays that copy
 * to the scroller so scrolling begins at the original touch point. After a horizontally flagged
 * event is consumed, it asks ancestors not to intercept, so an enclosing container does not take
 * the drag.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * WFLonelyUXMultiOpponentListView, horizontal scroller presenting a set of opponents. It takes over the touch
 * events of a horizontal drag so that the parent does not intercept them.
 */
public class WFLonelyUXMultiOpponentListView extends HorizontalScrollView {

  private boolean intercepting;
  private ScrollDirectionDetector touchHelper;
  private GestureDetector gestureDetector;
  /**
   * A pooled copy that must be recycled; this happens when it is replaced, on up or cancel, and
   * right after it is replayed.
   */
  private MotionEvent savedDownEvent;

	public WFLonelyUXMultiOpponentListView(Context context) {
		super(context);
    init(context);
  }

	public WFLonelyUXMultiOpponentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
    init(context);
  }

	public WFLonelyUXMultiOpponentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {

    this.touchHelper = new ScrollDirectionDetector(WFLonelyUXMultiOpponentListView.this);
    this.gestureDetector = new GestureDetector(context, this.touchHelper);
    this.intercepting = false;
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean consumed;
    // Recomputed for each event, so onInterceptTouchEvent reflects only the latest detector
    // result.
    intercepting = this.gestureDetector.onTouchEvent(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN :
        if (savedDownEvent != null) {
          savedDownEvent.recycle();
        }
        savedDownEvent = MotionEvent.obtain(event);
        break;
      case MotionEvent.ACTION_CANCEL :
      case MotionEvent.ACTION_UP :
        touchHelper.reset();
        if (savedDownEvent != null) {
          savedDownEvent.recycle();
          savedDownEvent = null;
        }
    }

    // The copy is cleared after the replay, so the down event is replayed at most once per
    // gesture.
    if (intercepting && savedDownEvent != null) {
      /*
       * consume the event so no click registers but also send a down event
       * so that scroll gesture commences
			 */
      super.dispatchTouchEvent(savedDownEvent);
      savedDownEvent.recycle();
      savedDownEvent = null;
    }

    consumed = super.dispatchTouchEvent(event);
    if (consumed && touchHelper.getHorizontal()) {
      requestDisallowInterceptTouchEvent(true);
    }
    return consumed;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return intercepting;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

}
