/*
 * Adds one windowed counter for lobby scrolling to a tracker that otherwise does nothing, and
 * publishes the counter's id through PerfTimerIds so other code can read it.
 */
package com.meldelix.wfframework.perf;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.perf.NoOpPerfTracker;
import com.meldelix.toybox.perf.PerfCounter;

import java.util.List;

public class ScrollPerfTimer extends NoOpPerfTracker {

    @Override
    protected void prepareEvents() {
        super.prepareEvents();

        PerfTimerIds.scrollTimerId = allocateId();
    }

    @Override
    protected void addEvents(final List<PerfCounter> perfCounters) {
        super.addEvents(perfCounters);

        perfCounters.add(new PerfCounter(PerfTimerIds.scrollTimerId) {
            @Override
            public void onWindow() {
                final long avg = getAverage();
                // An average of zero or less skips the window entirely; otherwise "worst" is
                // reported from the minimum tick count and "best" from the maximum.
                if (avg > 0) {
                    ServiceLocator.getAnalytics().countEvent("perf", "worst", "scroll_lobby", null, null,
                            String.valueOf(getMinTicks()), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "average", "scroll_lobby", null, null,
                            String.valueOf(avg), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "best", "scroll_lobby", null, null,
                            String.valueOf(getMaxTicks()), null);
                }
            }
        });
    }
}
