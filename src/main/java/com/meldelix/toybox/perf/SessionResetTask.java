package com.meldelix.toybox.perf;

/**
 * Wraps a runnable instance to reset all sessions in the manager.  Reset calls are done with a
 * single-threaded ExecutorService.
 */
final class SessionResetTask implements Runnable {
    final PerfManager owner;

    SessionResetTask(PerfManager _owner) {
        owner = _owner;
    }

    /**
     * @see  PerfSession#reset()
     */
    @Override
    public final void run() {
        // Clears each session's stage progress, timestamps, extras and traffic totals without
        // reporting.
        for (PerfSession session : owner.sessions) {
            session.reset();
        }
    }
}
