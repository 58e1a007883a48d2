/*
 * Stand-in for the Rentavik ad SDK's entry point (com.rentavik.lib.RentavikSdk). Not the SDK:
 * written from its callers (toybox RentavikAdView, sdk SdkInitRunnable), which ask whether it was
 * initialised and initialise it once. No network.
 */
package com.rentavik.lib;

import android.content.Context;

public final class RentavikSdk {
    private static boolean initialized;

    private RentavikSdk() {
    }

    public static synchronized boolean wasInit() {
        return initialized;
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }
}
