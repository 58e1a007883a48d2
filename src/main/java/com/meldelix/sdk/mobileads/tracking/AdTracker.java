/*
 * Reports SDK and ad lifecycle events as counters, plus a session association, to a statically
 * held DapiBase. Each counter method fills a CountBuilder with a counter name and string
 * attributes. trackCount stamps it with the device time in seconds and sends it through logCount.
 * trackAssociate does the same with an AssociateBuilder and logAssociate. Neither callback acts on
 * the result, and every exception is caught, so a failed event never reaches the caller.
 */
package com.meldelix.sdk.mobileads.tracking;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.dapi.DapiBase;
import com.meldelix.sdk.mobileads.dapi.DapiCallback;

import org.json.JSONObject;

import java.util.List;

public class AdTracker {

    /**
     * Shared by all calls and must be set through setTracker before any tracking. Until then, each
     * call fails on the null reference inside the try block and the event is dropped.
     */
    private static DapiBase tracker;

    static final String TAG = AdTracker.class.getSimpleName();

    public static void setTracker(DapiBase dapi) {
        tracker = dapi;
    }

    private static void trackCount(CountBuilder builder) {
        try {
            // The timestamp is taken when the event is sent, not when the builder was created.
            builder.setClientTimestamp();
            tracker.logCount(builder.getAttributes(), new DapiCallback() {
                @Override
                public final void onSuccess(JSONObject result) {
                }

                @Override
                public final void onError(int code, String message, JSONObject data) {
                    String.format("track count failure (%d): %s (%s)", code, message, data);
                }
            });
        } catch (Exception e) {
            String.format("Exception generated during count track call: %s", e);
        }
    }

    /**
     * Sends one association record. The publisher and application ids go as decimal strings under
     * kingdom and phylum, the current and old URL under class and family, and value1 is fixed at
     * 1.
     */
    public static void trackAssociate(int publisherId, int applicationId, String currentUrl, String oldUrl) {
        final AssociateBuilder builder =
                new AssociateBuilder("mobileAdsSession")
                        .setKingdom(Integer.toString(publisherId))
                        .setPhylum(Integer.toString(applicationId))
                        .setClassName(currentUrl).setFamily(oldUrl)
                        .setValueOne();
        try {
            builder.setClientTimestamp();
            tracker.logAssociate(builder.getAttributes(), new DapiCallback() {
                @Override
                public final void onSuccess(JSONObject result) {
                }

                @Override
                public final void onError(int code, String message, JSONObject data) {
                    String.format("track associate failure (%d): %s (%s)", code, message, data);
                }
            });
        } catch (Exception e) {
            String.format("Exception generated during associate track call: %s", e);
        }
    }

    public static void trackInitialized() {
        trackCount(new CountBuilder("initialized"));
    }

    public static void trackStart() {
        trackCount(new CountBuilder("start"));
    }

    public static void trackShutdown() {
        trackCount(new CountBuilder("shutdown"));
    }

    public static void trackSelectAdsStarted(List<String> networkOrder, AdType type,
                                             String placementId) {
        // Kingdom holds the network names joined by single spaces, and value holds their count.
        // ["a", "b"] gives kingdom "a b" and value 2; a null list gives an empty kingdom and 0.
        // type must not be null, since its label is read.
        final int networkCount = networkOrder == null ? 0 : networkOrder.size();
        final String networkString = networkOrder == null ? "" :
                TextUtils.join(" ", networkOrder.toArray());
        trackCount(new CountBuilder("selectAdsStarted").setKingdom(networkString)
                   .setPhylum(type.getLabel()).setGenus(placementId)
                   .setValue(networkCount));
    }

    public static void trackSelectAdsCompleted(AdType type, String placementId, int networkCount) {
        // Unlike the start event, no network names are sent, only the count passed in.
        trackCount(new CountBuilder("selectAdsCompleted").setPhylum(type.getLabel())
                   .setGenus(placementId).setValue(networkCount));
    }

    public static void trackSelectAdsFailed(AdType type, String placementId) {
        trackCount(new CountBuilder("selectAdsFailed").setPhylum(type.getLabel())
                   .setGenus(placementId).setValue(1));
    }

    public static void trackSelectAdsRtt(AdType type, String placementId, boolean success,
                                         long elapsed) {
        // elapsed goes into value unchanged, in the caller's unit, and family carries success or
        // fail.
        final String outcome = success ? Outcome.SUCCESS.getLabel() : Outcome.FAIL.getLabel();
        trackCount(new CountBuilder("selectAdsRtt").setPhylum(type.getLabel()).setFamily(outcome)
                   .setGenus(placementId).setValue(elapsed));
    }

    public static void trackPreCacheInterstitial(String network, AdType type, String placementId) {
        // Each call counts one occurrence, with value 1, the network in kingdom and the placement
        // in genus.
        trackCount(new CountBuilder("preCacheInterstitial").setKingdom(network)
                   .setPhylum(type.getLabel()).setGenus(placementId).setValue(1));
    }

    public static void trackPreCacheInterstitialCompleted(String network, String placementId) {
        trackCount(new CountBuilder("preCacheInterstitialCompleted").setKingdom(network)
                   .setGenus(placementId).setValue(1));
    }

    public static void trackPreCacheInterstitialFailed(String network, String placementId) {
        trackCount(new CountBuilder("preCacheInterstitialFailed").setKingdom(network)
                   .setGenus(placementId).setValue(1));
    }

    public static void trackAttemptInterstitial(String network, AdType type, CreativeType creative,
                                                String placementId) {
        // Attempt counters also carry the ad type and creative labels, in phylum and class.
        trackCount(new CountBuilder("attemptInterstitial").setKingdom(network)
                   .setPhylum(type.getLabel()).setClassName(creative.getLabel())
                   .setGenus(placementId).setValue(1));
    }

    public static void trackFailedInterstitial(String network, FailureReason reason,
                                               String placementId) {
        // Failure counters put the reason label in phylum, where attempt counters put the ad type.
        trackCount(new CountBuilder("failedInterstitial").setKingdom(network)
                   .setPhylum(reason.getLabel()).setGenus(placementId).setValue(1));
    }

    public static void trackDisplayedInterstitial(String network, String placementId) {
        trackCount(new CountBuilder("displayedInterstitial").setKingdom(network)
                   .setGenus(placementId).setValue(1));
    }

    public static void trackAttemptBanner(String network, AdType type, CreativeType creative,
                                          boolean isFirst, String placementId) {
        // Family records whether this is the first banner shown or a later rotation.
        final String rotation = isFirst ? BannerRotation.FIRST.getLabel() :
                                          BannerRotation.ROTATION.getLabel();
        trackCount(new CountBuilder("attemptBanner").setKingdom(network)
                   .setPhylum(type.getLabel()).setClassName(creative.getLabel())
                   .setFamily(rotation).setGenus(placementId).setValue(1));
    }

    public static void trackFailedBanner(String network, FailureReason reason, String placementId) {
        trackCount(new CountBuilder("failedBanner").setKingdom(network)
                   .setPhylum(reason.getLabel()).setGenus(placementId).setValue(1));
    }

    public static void trackDisplayedBanner(String network, String placementId) {
        trackCount(new CountBuilder("displayedBanner").setKingdom(network)
                   .setGenus(placementId).setValue(1));
    }

    public static void trackRentavikAttemptInterstitial(String network, CreativeType creative,
                                                       String placementId) {
        // The rentavik counters mirror the plain ones under prefixed names. Their failed and
        // displayed variants send numShows as the value instead of 1.
        trackCount(new CountBuilder("rentavik_attemptInterstitial").setKingdom(network)
                   .setClassName(creative.getLabel()).setGenus(placementId).setValue(1));
    }

    public static void trackRentavikFallbackInterstitial(String network, String placementId) {
        trackCount(new CountBuilder("rentavik_fallbackInterstitial").setKingdom(network)
                   .setGenus(placementId).setValue(1));
    }

    public static void trackRentavikFailedInterstitial(String network, FailureReason reason,
                                                      String placementId, int numShows) {
        trackCount(new CountBuilder("rentavik_failedInterstitial").setKingdom(network)
                   .setPhylum(reason.getLabel()).setGenus(placementId).setValue(numShows));
    }

    public static void trackRentavikDisplayedInterstitial(String network, String placementId,
                                                         int numShows) {
        trackCount(new CountBuilder("rentavik_displayedInterstitial").setKingdom(network)
                   .setGenus(placementId).setValue(numShows));
    }

    public static void trackRentavikAttemptBanner(String network, AdType type, CreativeType creative,
                                                 boolean isFirst, String placementId) {
        final String rotation = isFirst ? BannerRotation.FIRST.getLabel() :
                                          BannerRotation.ROTATION.getLabel();
        trackCount(new CountBuilder("rentavik_attemptBanner").setKingdom(network)
                   .setPhylum(type.getLabel()).setClassName(creative.getLabel())
                   .setFamily(rotation).setGenus(placementId).setValue(1));
    }

    public static void trackRentavikFailedBanner(String network, FailureReason reason,
                                                String placementId, int numShows) {
        trackCount(new CountBuilder("rentavik_failedBanner").setKingdom(network)
                   .setPhylum(reason.getLabel()).setGenus(placementId).setValue(numShows));
    }

    public static void trackRentavikDisplayedBanner(String network, String placementId,
                                                   int numShows) {
        trackCount(new CountBuilder("rentavik_displayedBanner").setKingdom(network)
                   .setGenus(placementId).setValue(numShows));
    }

    public static void trackIncentivizedCredit(String payload) {
        // The payload goes into kingdom, and no value attribute is set.
        trackCount(new CountBuilder("incentivizedCredit").setKingdom(payload));
    }

    public static void trackIncentivizedCreditProcessed(String payload) {
        trackCount(new CountBuilder("incentivizedCreditProcessed").setKingdom(payload));
    }

}
