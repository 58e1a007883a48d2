package com.meldelix.wfframework.appmodel.sync;

/**
 * Names travel as intent extras and are parsed back with valueOf, so renaming a constant breaks
 * alarms already set.
 */
public enum PollType {
    /**
     * Syncs immediately and ignores interval;
     */
    Force,
    /**
     * Uses the short poll interval
     */
    Short,
    /**
     * Uses the long poll interval
     */
    Long,
    /**
     * Uses the background sync interval from the settings
     */
    Background,
    /**
     * Syncs without a minimum interval
     */
    C2dm,
    /**
     * Sent by the daily alarm that is set when C2DM is available
     */
    C2dmFail
}
