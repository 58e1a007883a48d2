package com.meldelix.toybox.perf;

/**
 * Wraps a runnable instance to call onWindow on all perf counters in the manager.  Window calls are
 * done with a single-threaded ExecutorService.
 */
final class EventResetTask implements Runnable {
    final boolean restart;
    final PerfManager owner;

    EventResetTask(PerfManager _owner) {
        owner = _owner;
        // Always true, so every counter is cleared right after it reports.
        restart = true;
    }

    /**
     * @see  PerfCounter#onWindow
     */
    @Override
    public final void run() {
        for (PerfCounter event : owner.events) {
            // onWindow() runs before reset() so it can still read the window's statistics.
            event.onWindow();
            if (restart) {
                event.reset();
            }
        }
    }
}
