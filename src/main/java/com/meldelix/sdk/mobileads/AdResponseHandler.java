/*
 * Handles the reply to an ad request and moves all of its work onto the AdHandler's thread through
 * post, so parsing, caching and tracking never run on the thread that delivered the callback. A
 * success parses the ad slots, stores them and may schedule the next request; an error may
 * schedule a retry. Either way the optional listener is told, then AdTracker records the outcome
 * and round-trip time. The next request is a message whose what is the ad type, sent after a
 * delay; a delay of -1 turns that scheduling off.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.database.AdCacheManager;
import com.meldelix.sdk.mobileads.dapi.DapiCallback;
import com.meldelix.sdk.mobileads.model.AdType;
import com.meldelix.sdk.mobileads.tracking.AdTracker;

import java.util.List;

import org.json.JSONObject;

final class AdResponseHandler implements DapiCallback
{
    protected final int adType;
    protected final String adId;
    protected final long startTime;
    protected final AdType adConfig;
    protected final AdEventListener listener;
    protected final long reloadDelay;
    protected final long retryDelay;
    final AdHandler handler;

    public AdResponseHandler(final AdHandler handler,
                             final String adId,
                             final long startTime,
                             final int adType,
                             final AdType adConfig,
                             final long reloadDelay,
                             final long retryDelay,
                             final AdEventListener listener)
    {
        this.handler = handler;
        this.adId = adId;
        this.startTime = startTime;
        this.adType = adType;
        this.adConfig = adConfig;
        this.reloadDelay = reloadDelay;
        this.retryDelay = retryDelay;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(final JSONObject response)
    {
        handler.post(new Runnable() {
            @Override
            public final void run()
            {
                // handleResponse runs first, so the count it returns is the number of parsed
                // slots, or 0 when parsing gave null.
                int ads = handleResponse(response);

                com.meldelix.sdk.mobileads.tracking.AdType type;
                // Integer ad type 2 maps to INCENTIVIZED and 3 to DYNAMIC; any other value,
                // including 1, is tracked as STANDARD.
                switch (adType) {
                case 2:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED;
                    break;
                case 3:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC;
                    break;
                default:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.STANDARD;
                    break;
                }

                AdTracker.trackSelectAdsCompleted(type, adId, ads);
                // Elapsed time since the request began, e.g. started at 1000 ms and finished at
                // 1350 ms reports 350.
                AdTracker.trackSelectAdsRtt(type, adId, true,
                                     (System.currentTimeMillis() - startTime));
            }
        });
    }

    @Override
    public final void onError(final int status, final String error,
                              final JSONObject headers)
    {
        handler.post(new Runnable() {
            @Override
            public final void run()
            {
                handleFailure();

                com.meldelix.sdk.mobileads.tracking.AdType type;
                switch (adType) {
                case 2:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.INCENTIVIZED;
                    break;
                case 3:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.DYNAMIC;
                    break;
                default:
                    type = com.meldelix.sdk.mobileads.tracking.AdType.STANDARD;
                    break;
                }

                AdTracker.trackSelectAdsFailed(type, adId);
                AdTracker.trackSelectAdsRtt(type, adId, false,
                    (System.currentTimeMillis() - startTime));
            }
        });
    }

    protected final void handleFailure()
    {
        // With retryDelay 5000, a message with what equal to adType reaches the handler 5 seconds
        // later.
        if (retryDelay != -1) {
            handler.sendMessageDelayed(handler.obtainMessage(adType), retryDelay);
        }
        if (listener != null) {
            listener.onFailure();
        }
    }

    protected final int handleResponse(JSONObject response)
    {
        // Slot availability is updated from every response before parsing, even when no ads come
        // back.
        AdHandler.updateSlotAvailability(response);

        // Parse out the ad response
        List ads = AdHandler.parseAdSlots(response, adConfig);

        // Schedule the ads in the proper caches
        if (ads != null) {
            // Type 3 ads are only indexed and never schedule a reload; other types go into the
            // caches and reload after reloadDelay.
            if (adType == 3) {
                AdCacheManager.getInstance().indexCampaigns(ads);
            } else {
                AdCacheManager.getInstance().scheduleCampaigns(ads, adConfig);
                if (reloadDelay != -1) {
                    handler.sendMessageDelayed(
                            handler.obtainMessage(adType), reloadDelay);
                }
            }
        } else if(retryDelay != -1) {
            // A null parse result only schedules a retry, yet the listener below still receives
            // onSuccess.
            handler.sendMessageDelayed(handler.obtainMessage(adType), retryDelay);
        }

        if (listener != null) {
            listener.onSuccess();
        }

        return ads != null ? ads.size() : 0;
    }
}
