package com.meldelix.toybox.perf;

/**
 * Ids of the ad perf sessions and their stages, written by AdPerfTracker.prepareSessions when the
 * sessions are collected, and the event keys the ad views dispatch to reach those stages. Until
 * then every id is 0.
 */
public final class AnalyticsEvent {
    public static int adViewSession;
    public static int adLoadSession;

    public static int adViewStartStage;
    public static int adViewEndStage;
    public static int adLoadStartStage;
    public static int adLoadEndStage;

    /** Starts the ad view session (adViewStartStage). */
    public static int AD_LOADING;
    /** Ends the ad view session (adViewEndStage); an "adLoaded" extra marks success. */
    public static int AD_LOAD_RESULT;
    /** Starts the ad load session (adLoadStartStage). */
    public static int AD_REQUEST;
    /** Ends the ad load session (adLoadEndStage), carrying the bytes sent and received. */
    public static int AD_DISPLAY_FAILED;

    private AnalyticsEvent() {
    }
}
