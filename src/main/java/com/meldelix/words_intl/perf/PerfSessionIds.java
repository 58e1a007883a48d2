package com.meldelix.words_intl.perf;

/**
 * Session and stage IDs for the app's own perf sessions.
 */

public final class PerfSessionIds
{
    /**
     * Set by PerfTimerRegistry.prepareSessions. Each is 0 until that runs.
     */
    public static int moveMadeSession;
    public static int loadStoreSession;
    public static int wsmDisplaySession;
    public static int iapPurchaseSession;
    public static int coinPurchaseSession;
    public static int moveMadeStage1;
    public static int moveMadeStage2;
    public static int loadStoreStage1;
    public static int loadStoreStage2;
    public static int wsmDisplayStage1;
    public static int wsmDisplayStage2;
    public static int iapPurchaseStage1;
    public static int iapPurchaseStage2;
    public static int coinPurchaseStage1;
    public static int coinPurchaseStage2;
}
