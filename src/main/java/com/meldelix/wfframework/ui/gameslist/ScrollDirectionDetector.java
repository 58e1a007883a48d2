/*
 * Classifies a touch gesture as horizontal or vertical from its first scroll event. That answer is
 * kept until reset is called, and every scroll is reported as handled.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollDirectionDetector extends GestureDetector.SimpleOnGestureListener {
	final WFLonelyUXMultiOpponentListView view;

	boolean scrolled;

	boolean isVertical;
	boolean isHorizontal;

	ScrollDirectionDetector(final WFLonelyUXMultiOpponentListView view) {
		this.view = view;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
		if (!isHorizontal && !isVertical) {
			// Ties count as vertical. For example, deltaX 5 and deltaY -5 give isHorizontal false
			// and isVertical true.
			isHorizontal = Math.abs(deltaX) > Math.abs(deltaY);
			isVertical = !isHorizontal;
			scrolled = true;
		}

		// indicate event was handled
		return true;
	}

	final boolean getHorizontal() {
		return isHorizontal;
	}

	final void reset() {
		isHorizontal = isVertical = scrolled = false;
	}
}
