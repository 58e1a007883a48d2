/*
 * Stand-in for Millennial Media's SDK entry point (com.millennialmedia.android.MMSDK). Not the
 * SDK: written from its one caller, toybox InstallTracker. A conversion is only logged; no
 * network is contacted.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public final class MMSDK {
    private MMSDK() {
    }

    public static void trackConversion(Context context, String goalId) {
        Log.i("MMSDK", "conversion (stand-in, not sent): goal " + goalId + " for " + context.getPackageName());
    }
}
