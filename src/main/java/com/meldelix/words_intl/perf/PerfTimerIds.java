package com.meldelix.words_intl.perf;

/**
 * Timer IDs for the app's own perf events.
 */

public final class PerfTimerIds
{
    /**
     * Set by TileTimerRegistry.prepareEvents. It is 0 until that runs.
     */
    public static int dragLetterTimer;
    public static int tileRackTimer;
}
