/*
 * Registers two project perf counters, drag_letter and tile_rack, after the framework's scroll
 * timer events. prepareEvents stores their ids in PerfTimerIds, and addEvents builds a PerfCounter
 * for each id read back from those fields, so the ids must be assigned before the counters are
 * built. On each window, a counter with a positive average sends three analytics counts: worst,
 * average and best.
 */
package com.meldelix.words_intl.perf;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.perf.PerfCounter;
import com.meldelix.wfframework.perf.ScrollPerfTimer;

import java.util.List;

public final class TileTimerRegistry extends ScrollPerfTimer
{
    /**
     * Ids come from allocateId() in call order, after the framework's own events. Swapping the
     * two lines swaps the ids of the two timers.
     */
    @Override
    protected final void prepareEvents()
    {
        // super first, so the framework events get their ids from allocateId() first
        super.prepareEvents();

        PerfTimerIds.dragLetterTimer = allocateId();
        PerfTimerIds.tileRackTimer = allocateId();
    }

    @Override
    protected final void addEvents(final List<PerfCounter> events)
    {
        // super first, adds framework events
        super.addEvents(events);

        // --------------------------------- project-specific events ---------------------------------------------

        events.add(new PerfCounter(PerfTimerIds.dragLetterTimer) {
            @Override
            public final void onWindow() {
                // getAverage() is read once and used both for the guard and as the reported
                // average.
                final long ticks = getAverage();
                // A window whose average is zero or negative sends nothing; for example, an
                // average of 0 skips all three events.
                if(ticks > 0) {
                    // The "worst" event carries getMinTicks(), and the "best" event below carries
                    // getMaxTicks(). The third argument names the counter.
                    ServiceLocator.getAnalytics().countEvent("perf", "worst", "drag_letter", null, null, String.valueOf(getMinTicks()), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "average", "drag_letter", null, null, String.valueOf(ticks), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "best", "drag_letter", null, null, String.valueOf(getMaxTicks()), null);
                }
            }
        });
        // Same three-event report as drag_letter, labelled "tile_rack".
        events.add(new PerfCounter(PerfTimerIds.tileRackTimer) {
            @Override
            public final void onWindow() {
                final long ticks = getAverage();
                if(ticks > 0) {
                    ServiceLocator.getAnalytics().countEvent("perf", "worst", "tile_rack", null, null, String.valueOf(getMinTicks()), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "average", "tile_rack", null, null, String.valueOf(ticks), null);
                    ServiceLocator.getAnalytics().countEvent("perf", "best", "tile_rack", null, null, String.valueOf(getMaxTicks()), null);
                }
            }
        });
    }
}
