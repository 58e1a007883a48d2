/*
 * Session for the ad view start and end stages. report sends a succeeded event if an adLoaded
 * extra arrived at either stage, otherwise a failed event, with the milliseconds between the two
 * stages.
 */
package com.meldelix.toybox.perf;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;

import java.util.List;

final class AdViewSession extends PerfSession {
    final AdPerfTracker owner;

    AdViewSession(AdPerfTracker _owner, int id, List stages) {
        super(id, stages);
        owner = _owner;
    }

    @Override
    protected final void report(Context context) {
        String source = owner.getNetworkType(context);

        long duration = getDuration();

    	if (getExtras().containsKey("adLoaded")) {
            ServiceLocator.getAnalytics().countEvent("perf", "ads", "viewed", source, "succeeded", String.valueOf(duration), null);
    	} else {
            ServiceLocator.getAnalytics().countEvent("perf", "ads", "viewed", source, "failed", String.valueOf(duration), null);
    	}
    }
}
