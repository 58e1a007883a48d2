/*
 * Counts ticks while active and groups them into windows, each closed by the first tick more than
 * 500 ms after it began. Closed windows feed min, max and a running total, and the getters double
 * these values. PerfManager stores each counter at the index given by its key, and EventResetTask
 * calls onWindow and then reset.
 */
package com.meldelix.toybox.perf;

/**
 * Ticker utility for collecting minimums, maximums, and general averages.  Counters can be declared
 * in and added to the provider for manager updates.
 * 
 * @see  PerfTracker
 * @see  PerfSession
 * @see  PerfManager
 */
public abstract class PerfCounter {
    protected int key;
    protected long windowStart;
    protected boolean active;
    protected long lastTime;
    protected long totalTicks;
    private int windowTicks;
    private int minTicks;
    private int maxTicks;
    private long sampleCount;

    public PerfCounter(int _key) {
        key = _key;
    }

    public abstract void onWindow();

    protected final void reset() {
        windowTicks = 0;
        lastTime = 0;
        minTicks = 0;
        maxTicks = 0;
        sampleCount = 0;
        totalTicks = 0;
        setActive(false);
    }

    protected final int getKey() {
    	return key;
    }

    protected final void setActive(boolean _active) {
        active = _active;
        if (!active) {
            windowStart = 0;
            windowTicks = 0;
        }
    }

    protected final boolean isActive() {
        return active;
    }

    protected final long getAverage() {
        // Doubling a count from a window of just over 500 ms gives roughly ticks per second. A
        // window that has not closed yet is not included.
        return sampleCount > 0 ? 2 * totalTicks / sampleCount : 0;
    }

    protected final int getMinTicks() {
    	return 2 * minTicks;
    }

    protected final int getMaxTicks() {
    	return 2 * maxTicks;
    }

    /**
     * Counts a tick; ticks are summed in windows of more than 500 ms.
     */
    final void tick() {
        if (active) {
            // A windowStart of 0 means no window is open, as after setActive(false) or reset.
            if (windowStart == 0) {
                windowStart = System.currentTimeMillis();
                windowTicks = 0;
            }

            lastTime = System.currentTimeMillis();
            // Example: ticks at 0, 100, ..., 500 ms fill a window with 6. The tick at 600 closes
            // it (600 > 500), recording min = max = 6, and then counts as the first tick of the
            // next window, so getAverage returns 2 * 6 / 1 = 12.
            if (lastTime - windowStart > 500) {
                if (sampleCount == 0) {
                    maxTicks = windowTicks;
                    minTicks = windowTicks;
                } else {
                    if (maxTicks < windowTicks) {
                        maxTicks = windowTicks;
                    }
                    if (minTicks > windowTicks) {
                        minTicks = windowTicks;
                    }
                }

                totalTicks += windowTicks;
                sampleCount++;

                windowStart = lastTime;
                windowTicks = 0;
            }

            windowTicks++;
        }
    }

    @Override
    public String toString() {
        StringBuffer data = new StringBuffer();
        data.append("Key=").append(key).append(" ");
        data.append("Avg=").append(getAverage()).append(" ");
        data.append("Min=").append(2 * minTicks).append(" ");
        data.append("Max=").append(2 * maxTicks);
        return data.toString();
    }
}
