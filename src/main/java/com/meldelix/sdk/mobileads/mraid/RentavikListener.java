/*
 * Turns RentavikView callbacks into changes to the owner's package fields, AdTracker calls and
 * AdViewListener events. The size, show, hide, expand, collapse and server start/finish callbacks
 * do nothing. Banner attempts, loads and failures form a cycle gated by canRequest. The precache,
 * throttle and failure callbacks move state to Cached or Idle, so a deferred request or a wanted
 * prefetch can resume.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.meldelix.sdk.mobileads.model.TrackingEvent;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.tracking.AdType;
import com.meldelix.sdk.mobileads.tracking.CreativeType;
import com.meldelix.sdk.mobileads.tracking.FailureReason;

import java.util.UUID;

/**
 * Forwards RentavikView callbacks into the owning RentavikAdView's state, counters and tracking.
 */
final class RentavikListener
	implements IRentavikAdListener
{
	final RentavikAdView owner;

	RentavikListener(RentavikAdView burstlyadview)
	{
		owner = burstlyadview;
	}

	@Override
	public final void viewDidChangeSize(AdSize adsize, AdSize adsize2){
	}

	@Override
	public final void onShow(){
	}

	@Override
	public final void onHide(){
	}

	@Override
	public final void onExpand(boolean flag){
	}

	@Override
	public final void onCollapse(){
	}

	@Override
	public final void startRequestToServer()
	{
	}

	@Override
	public final void requestThrottled(int milliseconds)
	{
		// Throttling drops the state to Idle. If a prefetch is wanted, PrecacheRunnable retries
		// after the given wait (for example 5000 ms), and only if the state is still Idle then.
		owner.state = AdState.Idle;
		if(owner.prefetchRequested)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new PrecacheRunnable(this), milliseconds);
		}
	}

	@Override
	public final void finishRequestToServer()
	{
	}

	@Override
	public final void failedToLoad(String s){
		// Counts each failed load; the running total goes out with later tracking calls.
		owner.failureCount++;
	}

	@Override
	public final void failedToDisplayAds()
	{
		owner.canRequest = true;
		// Interstitial failures are tracked and then closed with ERROR_SHOWING_AD; banner failures
		// report onDone instead.
		if ( owner.interstitial )
			AdTracker.trackRentavikFailedInterstitial(owner.adData.getCampaignId(), FailureReason.NO_FILL, owner.adData.getSessionId(),owner.failureCount);
		else
		{
			AdTracker.trackRentavikFailedBanner(owner.adData.getCampaignId(), FailureReason.NO_FILL, owner.adData.getSessionId(), owner.failureCount);
			if( owner.listener != null )
				owner.listener.onDone();
		}


		if ( owner.interstitial ) {
			owner.destroyRequested = true;
			owner.reportError(new Error(FailureReason.ERROR_SHOWING_AD.getLabel()));
		}

		// The reset drops any deferred interstitial request and lets a wanted prefetch start again
		// through precache.
		owner.state = AdState.Idle;
		owner.retryPending = false;
		if(owner.prefetchRequested)
			owner.precache();
	}

	@Override
	public final void didPrecacheAd(String s)
	{
		owner.state = AdState.Cached;
		// A request deferred during caching is replayed now, so requestAd moves the state straight
		// on to Retrieving.
		if ( owner.retryPending ) {
			owner.state = AdState.Idle;
			owner.retryPending = false;
			owner.requestAd();
		}
	}

	@Override
	public final void didLoad(String s, boolean flag)
	{
		owner.canRequest = true;

		// Only banners track display here; interstitials are tracked in
		// adNetworkPresentFullScreen.
		if (!owner.interstitial)
			AdTracker.trackRentavikDisplayedBanner(owner.adData.getCampaignId(), owner.adData.getSessionId(), owner.failureCount);

		if (owner.listener!=null) {
			owner.listener.onLoaded(owner);
			owner.listener.onAdEvent(owner, TrackingEvent.Impression);
		}
	}

	@Override
	public final void attemptingToLoad(String s)
	{
		// Only the first attempt per cycle counts: it gets a fresh session id, increments
		// requestCount and is tracked, with requestCount 1 flagged as the first-ever attempt.
		if(!owner.interstitial&&owner.canRequest)
		{
			owner.canRequest = false;
			owner.adData.setSessionId(UUID.randomUUID().toString());

			owner.requestCount++;
			if(owner.listener != null)
				owner.listener.onMessage(owner.adData.getSessionId());
			AdTracker.trackRentavikAttemptBanner(owner.adData.getCampaignId(),AdType.STANDARD,CreativeType.THIRDPARTY,(owner.requestCount==1),owner.adData.getSessionId());
		}
	}

	@Override
	public final void adNetworkWasClicked(String s)
	{
		if (owner.listener != null)
			owner.listener.onAdEvent(owner, TrackingEvent.Click);
	}

	@Override
	public final void adNetworkPresentFullScreen(String s)
	{
		if (owner.interstitial)
			AdTracker.trackRentavikDisplayedInterstitial(owner.adData.getCampaignId(),owner.adData.getSessionId(),owner.failureCount);
	}

	@Override
	public final void adNetworkDismissFullScreen(String s)
	{
		if ( owner.interstitial ) {
			// Dismissing the full-screen ad closes the interstitial with no error, and
			// destroyRequested lets backPressed close it too.
			owner.destroyRequested = true;
			owner.reportError(null);
		}
	}
}
