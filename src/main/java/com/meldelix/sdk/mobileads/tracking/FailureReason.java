/*
 * Failure causes whose labels are sent as the phylum attribute of the failed banner and
 * interstitial counters. Each label is the fixed string given beside its constant.
 */
package com.meldelix.sdk.mobileads.tracking;

public enum FailureReason {
    NO_FILL("nofill"),
    ABANDONED("abandoned"),
    INVALID_THIRDPARTY_AD("invalidThirdPartyAd"),
    NO_PRECACHE_ATTEMPT("noPrecacheAttempt"),
    PRECACHE_FAILED("noCacheAttempt"),
    ACTIVITY_CANT_FIND_AD("activityCantFindAd"),
    ERROR_SHOWING_AD("errorShowingAd"),
    RENTAVIK_AD_DESTROYED("rentavikAdDestroyed"),
    MISSED_CACHE("missedCache");

    private final String label;

    private FailureReason(String value) {
        this.label = value;
    }

    public final String getLabel() {
        return label;
    }
}
