/*
 * Session for the ad load start and end stages. When both have been seen, report sends a
 * total_time event with the elapsed milliseconds, plus received and sent events when the extras
 * carry the byte counts that dispatchTraffic adds, each tagged with the network type.
 */
package com.meldelix.toybox.perf;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;

import java.util.List;
import java.util.Map;

final class AdLoadSession extends PerfSession {
    final AdPerfTracker owner;

    AdLoadSession(AdPerfTracker _owner, int id, List stages) {
        super(id, stages);
        owner = _owner;
    }

    @Override
    protected final void report(Context context) {
        // Null when no mobile or Wi-Fi network is connected or connecting.
        String source = owner.getNetworkType(context);
        ServiceLocator.getAnalytics().countEvent("perf", "ads", "load", source, "total_time", String.valueOf(getDuration()), null);

        Map<Object, Object> data = getExtras();
        if (data != null) {
            if (data.containsKey("bytesReceived")) {
                ServiceLocator.getAnalytics().countEvent("perf", "ads", "load", source, "received", String.valueOf(data.get("bytesReceived")), null);
            }

            if (data.containsKey("bytesSent")) {
                ServiceLocator.getAnalytics().countEvent("perf", "ads", "load", source, "sent", String.valueOf(data.get("bytesSent")), null);
            }
        }
    }
}
