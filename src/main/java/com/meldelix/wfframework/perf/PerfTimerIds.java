/*
 * Holds the scroll counter id that ScrollPerfTimer allocates; it stays 0 until then.
 */
package com.meldelix.wfframework.perf;

public final class PerfTimerIds {
    public static int scrollTimerId;

}
