/*
 * Adapts the Rentavik SDK view to AdView. The constructor sets up the SDK when it reports no prior
 * init, builds a RentavikView from the config, and embeds that view only for banner placement;
 * load then sends a request, with an extra argument for interstitials. SDK callbacks move the
 * AdState: Retrieving on load, Showing on didLoad, Cached on precache, and Idle or Caching after
 * failures. They are relayed to the AdListener with provider and format metadata. With precache
 * on, failures, throttling and resume restart precaching, and the traffic and time since
 * startRequestToServer are reported to storage.
 */
package com.meldelix.toybox.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.ads.AdFormat;
import com.meldelix.toybox.ads.AdListener;
import com.meldelix.toybox.ads.AdParam;
import com.meldelix.toybox.ads.rentavik.RentavikAdConfig;
import com.meldelix.toybox.ads.rentavik.RentavikDecorator;
import com.meldelix.toybox.perf.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps a RentavikView, turns its callbacks into AdListener calls and tracks progress in an
 * AdState.
 */
public final class RentavikAdView extends AdView implements IRentavikAdListener {
    /**
     * Package-visible and written by SDK callbacks and the delayed retry; isCached and the failure
     * paths read it to decide what to report.
     */
    AdState state;
    /**
     * false on the factory's banner path, and otherwise the caller's flag; when true, failures,
     * throttling and resumes start precacheAd.
     */
    private boolean precache;
    final RentavikView rentavikView;
    /**
     * Baselines sampled in startRequestToServer, so the reported deltas are the bytes and
     * milliseconds spent on that request. They are zero before the first request, so a failure
     * reported earlier sends absolute totals.
     */
    private long startRxBytes,startTxBytes, startTimeMillis;
    
    /**
     * A typed reference is needed because the base class keeps the config only as AdConfig and
     * exposes no getter.
     */
    private RentavikAdConfig config2;

    public RentavikAdView(final Context context, final RentavikAdConfig config, final AdListener listener, final boolean precache) {
        super(context, config, listener);

        this.precache = precache;
        
        this.config2 = config;

        // Rentavik needs an Activity. The check comes after super() because that call must come
        // first.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("RentavikView requires that an Activity be passed in place of the context");
        }

        // The placement decides the mode: "activityinterstitial" makes the view active, and
        // anything else, such as "banner", leaves it inactive. A null placement throws
        // NullPointerException here.
        if(config.getPlacement().equals("activityinterstitial")) {
            setActive(true);
        } else {
            setActive(false);
        }
        
        // Process-wide setup runs only while the SDK reports no init. It registers the decorator
        // under "rentavikImage" and counts one analytics event.
        if (!RentavikSdk.wasInit()) {
            RentavikSdk.init(context);

            RentavikFullscreenActivity.addDecorator("rentavikImage", new RentavikDecorator());
            LoggerExt.setLogLevel(7);

            ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "initialized", "rentavik", null, null, null, null, true);
        }
        
        this.state = AdState.Idle;
        this.rentavikView = new RentavikView(context);
        this.rentavikView.setPublisherId(config.getPublisherId());
        this.rentavikView.setZoneId(config.getZoneId());
        // The random UUID suffix keeps view ids distinct even when several views share a
        // placement, for example "banner" followed by a fresh UUID.
        this.rentavikView.setRentavikViewId(config.getPlacement() + UUID.randomUUID().toString());
        this.rentavikView.setRentavikAdListener(this);
        
        // Only banners are laid out inside this frame, at full width and wrapped height; the
        // interstitial SDK view is never added, so the frame stays empty for it.
        if (!getActive()) {
            this.rentavikView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.addView(this.rentavikView);
            this.rentavikView.setDefaultSessionLife(config.getSessionLife());
        }
    }

    @Override
    public final void load() {
        // Optional parameters are read from the config on every load, so changes made after
        // construction still apply; null values are skipped.
        final String pubTargetingParams = this.config2.getPubTargetingParams();
        if (pubTargetingParams != null) {
            rentavikView.setPubTargetingParams(pubTargetingParams);
        }

        final String crParams = this.config2.getCrParams();
        if (crParams != null) {
            rentavikView.setCrParms(crParams);
        }

        // Set before the request so that failure callbacks arriving during it see Retrieving and
        // notify the listener.
        this.state = AdState.Retrieving;
        
        if (getActive()) {
            this.rentavikView.sendRequestForAd(15000);
        } else {
            this.rentavikView.sendRequestForAd();
        }
    }

    @Override
    public final boolean isCached() {
        // A cached ad counts only until Rentavik reports it expired.
        return (this.state == AdState.Cached) && !this.rentavikView.isCachedAdExpired();
    }
    

    @Override
    public final void didPrecacheAd(final String adNetworkName) {
        // A successful precache reports a load even without a pending request; the format comes
        // from the placement, not from the SDK.
        this.state = AdState.Cached;
        if (this.getListener() != null) {
            final Map<AdParam,Object> adMetadata = new HashMap<AdParam,Object>();
            adMetadata.put(AdParam.AdProvider, adNetworkName);
            adMetadata.put(AdParam.AdType, getActive() ? AdFormat.Interstitial : AdFormat.Banner);
            this.getListener().onAdLoaded(adMetadata);
        }
    }

    @Override
    public final void failedToDisplayAds() {
        ServiceLocator.getStorage().dispatchTraffic(getContext(), AnalyticsEvent.AD_DISPLAY_FAILED, ServiceLocator.getStorage().getRxBytes() - startRxBytes, ServiceLocator.getStorage().getTxBytes() - startTxBytes, System.currentTimeMillis() - startTimeMillis);
        
        // The listener hears of a failure while a request is pending, or for banners in any state;
        // an interstitial failing while Cached or Showing reports nothing.
        if ((this.state == AdState.Retrieving) || !getActive()) {
            if (this.getListener() != null) {
                this.getListener().onAdFailed();
            }
        }
        
        this.state = AdState.Idle;
        if (this.precache) {
            this.state = AdState.Caching;
            this.rentavikView.precacheAd();
        }
    }

    @Override
    public final void failedToLoad(final String adNetworkName) {
        final Map<AdParam,Object> adMetadata = new HashMap<AdParam,Object>();
        adMetadata.put(AdParam.AdProvider, adNetworkName);
    }

    @Override
    public final void finishRequestToServer() {
    }

    @Override
    public final void requestThrottled(final int delayMillis) {
        // Only a pending request is reported as failed; a throttled precache is not.
        if (this.state == AdState.Retrieving) {
            if (this.getListener() != null) {
                this.getListener().onAdFailed();
            }
        }
        this.state = AdState.Idle;
        if (this.precache) {
            // Retries on the main thread after Rentavik's delay, but only if the state is still
            // Idle by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                
                @Override
                public final void run() {
                    if (state == AdState.Idle) {
                        state = AdState.Caching;
                        rentavikView.precacheAd();
                    }
                }
            }, delayMillis);
        }
    }

    @Override
    public final void startRequestToServer() {
        this.startRxBytes = ServiceLocator.getStorage().getRxBytes();
        this.startTxBytes = ServiceLocator.getStorage().getTxBytes();
        this.startTimeMillis = System.currentTimeMillis();

        ServiceLocator.getStorage().dispatchEvent(getContext(), AnalyticsEvent.AD_REQUEST);
    }

    @Override
    public final void adNetworkDismissFullScreen(final String adNetworkName) {
        final Map<AdParam,Object> adMetadata = new HashMap<AdParam,Object>();
        adMetadata.put(AdParam.AdProvider, adNetworkName);

        this.getListener().onAdDismissed();
    }

    @Override
    public final void adNetworkPresentFullScreen(final String adNetworkName) {
    }

    @Override
    public final void adNetworkWasClicked(final String adNetworkName) {
        String adTypeString;
        String eventType = "clicked";
        // Each click counts once with value "1", labeled by the placement mode rather than by the
        // SDK's network name.
        String eventTypeValue = "1";

        if(getActive()) {
            adTypeString = "interstitial";
        } else {
            adTypeString = "banner";
        }

        ServiceLocator.getAnalytics().countEvent("ads",adTypeString,"rentavik", eventType, null, eventTypeValue, null);
    }

    @Override
    public final void attemptingToLoad(final String adNetworkName) {
        final Map<AdParam,Object> adMetadata = new HashMap<AdParam,Object>();
        adMetadata.put(AdParam.AdProvider, adNetworkName);

        this.getListener().onAdLoading(adMetadata);
    }

    @Override
    public final void didLoad(final String adNetworkName, boolean isInterstitial) {
        // Showing makes isCached return false until a later precache reports Cached again.
        this.state = AdState.Showing;
        ServiceLocator.getStorage().dispatchTraffic(getContext(), AnalyticsEvent.AD_REQUEST, ServiceLocator.getStorage().getRxBytes() - startRxBytes, ServiceLocator.getStorage().getTxBytes() - startTxBytes, System.currentTimeMillis() - startTimeMillis);
        
        final Map<AdParam,Object> adMetadata = new HashMap<AdParam,Object>();
        adMetadata.put(AdParam.AdProvider, adNetworkName);
        // Here the format follows the SDK's flag, whereas didPrecacheAd derives it from the
        // placement.
        adMetadata.put(AdParam.AdType, isInterstitial ? AdFormat.Interstitial : AdFormat.Banner);
        
        this.getListener().onAdLoaded(adMetadata);
    }

    @Override
    public final void onCollapse() {
    }

    @Override
    public final void onExpand(final boolean willDisplayModal) {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void viewDidChangeSize(final AdSize adSize, final AdSize adSize2) {
    }

    @Override
    public final void pause() {
        // Forwards the activity pause to the SDK; AdActivity calls it from onPause.
        this.rentavikView.onHideActivity();
    }

    @Override
    public final void resume() {
        this.rentavikView.onShowActivity();
        // Resuming restarts precaching unless an ad is already Cached, even while a request is
        // under way; for example, Retrieving becomes Caching.
        if (this.precache && (this.state != AdState.Cached)) {
            this.state = AdState.Caching;
            this.rentavikView.precacheAd();
        }
    }

    @Override
    public final void destroy() {
        this.rentavikView.destroy();
    }


}
