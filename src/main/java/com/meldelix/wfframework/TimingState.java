/*
 * Static holder of timing data: an enabled flag and a start time, exposed only through read-only
 * getters.
 */
package com.meldelix.wfframework;

/**
 * Static holder of timing data.
 * 
 *
 */
public final class TimingState {
    
    private static boolean enabled;
    private static long startTimeMillis;

    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static long getStartTimeMillis() {
        return startTimeMillis;
    }

}
