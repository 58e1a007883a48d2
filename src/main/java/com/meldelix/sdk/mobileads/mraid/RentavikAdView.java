/*
 * Drives one RentavikView through precache, request and display, tracks each attempt, and reports
 * closure to the AdViewListener. RentavikListener callbacks read and write the package fields
 * state, retryPending, prefetchRequested, destroyRequested, canRequest and the counters, so the
 * view and its listener form one state machine. Once finished is set, most calls stop touching the
 * RentavikView.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.meldelix.sdk.mobileads.AdLifecycle;
import com.meldelix.sdk.mobileads.TargetingValue;
import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.tracking.AdTracker;
import com.meldelix.sdk.mobileads.tracking.CreativeType;
import com.meldelix.sdk.mobileads.tracking.FailureReason;
import com.meldelix.sdk.mobileads.utils.AdConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a RentavikView as a banner or an interstitial. Banners add the RentavikView as a child;
 * interstitials never do. RentavikListener moves the shared AdState.
 */
public class RentavikAdView
	extends BaseAdView
	implements AdLifecycle
{
	private static String TAG3 = RentavikAdView.class.getSimpleName();

	/**
	 * Set by SdkInitRunnable and shared by all instances. Each interstitial's constructor
	 * overwrites the close delay, so the last one built sets the delay for every later decorate
	 * call.
	 */
	static RentavikFullscreenActivity.IDecorator decorator;
	/**
	 * When true, SdkInitRunnable installs CloseButtonDecorator2 instead; this must be set before
	 * the task posted by initialize runs.
	 */
	static boolean useTestDecorator = false;

	// Notifies the listener once that the interstitial was closed
	void reportError(Error error)
	{
		// Banners ignore this. For interstitials, getAndSet lets only the first call through, so a
		// later dismissal or error never reaches onClosed a second time.
		if ( interstitial ) {
			if ( ! errorReported.getAndSet(true) ){
				AdViewListener listener = getListener();
				if( listener != null )
					listener.onClosed(this, error);
			}
		}
	}

	public static void initialize(Context context)
	{
		// Posted to the main looper so SDK setup and decorator registration happen on the UI
		// thread, whichever thread calls this.
		new Handler(context.getMainLooper()).post(new SdkInitRunnable(context));
	}

	public final String getPublisherId() {
		return publisherId;
	}

	public final AdState getState() {
		return state;
	}

	public final String getZoneId() {
		return zoneId;
	}

	public final void precache()
	{
		// Preload ad
		prefetchRequested = true;
		// Only Caching blocks a new precache; Idle, Cached and Retrieving all start another.
		// prefetchRequested stays set even when nothing starts, so throttling and display failures
		// later re-run precache.
		if ( state != AdState.Caching && !finished.get() ) {
			state = AdState.Caching;
			rentavikView.precacheAd();
		}
	}

	public final void requestAd()
	{
		// After finish, the listener is told it is done, and an interstitial is also closed with
		// the destroyed reason.
		if ( finished.get() ) {
			if ( listener != null )
				listener.onDone();
			if ( interstitial ) {
				destroyRequested = true;
				reportError(new Error(FailureReason.RENTAVIK_AD_DESTROYED.getLabel()));
			}
		} else if ( interstitial && (state == AdState.Caching) ) {
			retryPending = true;
		} else {
			state = AdState.Retrieving;

			if ( interstitial )
			{
				AdTracker.trackRentavikAttemptInterstitial(adData.getCampaignId(),CreativeType.THIRDPARTY,adData.getSessionId());
			}
			// The timeout is sent in milliseconds: an interstitial with a 20-second load timeout
			// waits 20000 ms, and banners always wait 15000.
			if(interstitial && (requestTimeoutSeconds > 0 ) )
				rentavikView.sendRequestForAd(requestTimeoutSeconds*1000);
			else
				rentavikView.sendRequestForAd(15000);

		}
	}

	public RentavikAdView(Activity activity,AdPlacement adData, Map<String, TargetingValue> targeting, int sessionLife, String publisherId, String zoneId, boolean interstitial)
	{
		// The wrapper uses the application context, while the RentavikView gets the activity.
		super(activity.getApplicationContext(),adData);

		this.publisherId = publisherId;
		this.zoneId = zoneId;

		state = AdState.Idle;
		rentavikView = new RentavikView(activity);
		this.rentavikView.setPublisherId(this.publisherId);
		this.rentavikView.setZoneId(this.zoneId);


		this.interstitial = interstitial;
		this.failureCount = 0;
		// A random UUID suffix gives each RentavikView a distinct id, prefixed by its role.
		this.rentavikView.setRentavikViewId(this.interstitial ? "interstitialRentavikView" + UUID.randomUUID().toString() : "bannerRentavikView" + UUID.randomUUID().toString());
        adListener = new RentavikListener(this);
		rentavikView.setRentavikAdListener(adListener);
        // A null map is replaced with a new one. Otherwise the caller's map is changed in place,
        // and put overwrites any keys that share these names.
        if(targeting == null)
            targeting = new HashMap<>();
        targeting.put("requestId",new TargetingValue(adData.getSessionId()));
        targeting.put("adSlotName",new TargetingValue(adData.getCampaignId()));
        targeting.put("lineItemid",new TargetingValue(adData.getLineItem().getId()));
        targeting.put("creativeId",new TargetingValue(adData.getCreative().getId()));
        targeting.put("clientVersion",new TargetingValue("1.4.7"));
        targeting.put("appId",new TargetingValue(AdConfig.getInstance().getAppId()));

		if (!finished.get())
			rentavikView.setPubTargetingParams(TargetingValue.toQueryString(targeting));

		getBackground().setAlpha(0);

		if (this.interstitial)
        {
            // A load timeout of 0 or less falls back to 15 seconds: 0 gives 15, 30 gives 30.
            requestTimeoutSeconds = (adData.getCampaign().getLoadTimeout() > 0 ? adData.getCampaign().getLoadTimeout() : 15);
			// This applies only when initialize has already installed a CloseButtonDecorator. A
			// negative close delay becomes 1 second, and 0 is kept, which shows the icon at once.
			if (decorator instanceof CloseButtonDecorator) {
				CloseButtonDecorator closeButtonDecorator = (CloseButtonDecorator)decorator;
				closeButtonDecorator.setDelaySeconds(adData.getCampaign().getInterstitialCloseDelay() >= 0 ? adData.getCampaign().getInterstitialCloseDelay() : 1);
			}
        }
        else
        {
            // Only banners set a session life and attach the RentavikView as a child.
            rentavikView.setDefaultSessionLife(sessionLife);
            this.addView(rentavikView);
        }
	}

	/**
	 * Left empty; impressions are raised by RentavikListener.didLoad instead.
	 */
	@Override
	protected final void trackImpression() {
	}

	@Override
	public final void dismiss()
	{
		// The RentavikView is destroyed only while not finished, but the base dismiss always runs.
		if ((rentavikView != null)&&!finished.get()) {
			rentavikView.destroy();
		}
		super.dismiss();
	}

	public final void setSessionLife(int sessionLife)
	{
		if( (rentavikView != null) && !finished.get() )
			rentavikView.setDefaultSessionLife(sessionLife);
	}

	@Override
	public final void loadData(String html, String s1)
	{

	}

	@Override
	public final void pause()
	{
		// Only interstitials forward pause and resume; banners follow window visibility instead.
		if ( interstitial && !finished.get())
			rentavikView.onHideActivity();
	}

	@Override
	public final void resume()
	{
		if ( interstitial && !finished.get() )
			rentavikView.onShowActivity();
	}

	@Override
	public final void backPressed()
	{
		// Closes only once destroyRequested is set by failure, dismissal or a request after
		// finish, and reportError's guard keeps this to one onClosed.
		if ( interstitial && destroyRequested ) {
			reportError(null);
		}
	}

	@Override
	public final void updateAdData(AdPlacement adData)
	{
		// A null placement keeps the old data, yet onVisible is still sent.
		if(adData!=null)
			this.adData = adData;
		if (listener!=null)
			listener.onVisible(this);
	}

	@Override
	public final void onScreenOff()
	{
		if(!finished.get())
			rentavikView.onHideActivity();
	}

	@Override
	public final void onScreenUnlock()
	{
		if(!finished.get())
			rentavikView.onShowActivity();
	}

	@Override
	public final void onReset()
	{
		// Issues a new request, so the finished and caching rules of requestAd apply.
		requestAd();
	}

	final RentavikView rentavikView;
	/**
	 * Set when an interstitial fails, is dismissed, or is requested after finish; lets backPressed
	 * close it.
	 */
	boolean destroyRequested;
	boolean interstitial;
	private IRentavikAdListener adListener;
	private String publisherId;
	/**
	 * Set by requestAd during caching; cleared in didPrecacheAd and failedToDisplayAds.
	 */
	boolean retryPending;
	AdState state;
	private AtomicBoolean errorReported = new AtomicBoolean(false);
	private String zoneId;
	private int requestTimeoutSeconds;
	/**
	 * Gate so attemptingToLoad counts one banner attempt per load cycle; didLoad and
	 * failedToDisplayAds reopen it.
	 */
	boolean canRequest = true;
	int requestCount = 0;
	/**
	 * Incremented in failedToLoad and sent with every display and failure tracking call.
	 */
	int failureCount;
	boolean prefetchRequested = false;

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// Banners forward window visibility as onShowActivity or onHideActivity; INVISIBLE and
		// GONE both hide.
		if ( !interstitial && !finished.get() )
			switch ( visibility )
			{
				default:
					break;
				case VISIBLE:
					rentavikView.onShowActivity();
					break;
				case INVISIBLE:
				case GONE:
					rentavikView.onHideActivity();
					break;
			}
	}
}
