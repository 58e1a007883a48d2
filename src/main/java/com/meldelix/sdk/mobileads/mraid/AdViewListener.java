/*
 * Callback contract through which ad views report loading, visibility, closing and tracking
 * events. BaseAdView sends visible and impression events, CloseableAdView sends close, and
 * MraidChromeClient sends loaded.
 */
package com.meldelix.sdk.mobileads.mraid;

import com.meldelix.sdk.mobileads.model.TrackingEvent;

public interface AdViewListener {

	public void onLoaded(BaseAdView adview);

	public void onVisible(BaseAdView adview);

	//Called when one of the "close" events occurs.
	public void onClosed(BaseAdView adview, Error error);

	public void onAdEvent(BaseAdView adview,
	                      TrackingEvent trackingEvent);

	public void onDone();

	public void onMessage(String msg);

	public void onReady();

}
