/*
 * Consumes move touches on the ad WebView so they never reach it, while taps and other actions
 * pass through.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.MotionEvent;
import android.view.View;

final class MoveTouchListener implements View.OnTouchListener {

	final BaseAdView owner;

	MoveTouchListener(BaseAdView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
	}

}
