package com.meldelix.toybox.perf;

/**
 * Wraps a runnable instance to record data from the network for each session in the manager.  Data
 * recording is done with a single-threaded ExecutorService.
 */
final class TrafficRecordTask implements Runnable {
    final long lastTime;
    final long sent;
    final long received;
    final PerfManager owner;

    TrafficRecordTask(PerfManager _owner, long _last, long _sent, long _received) {
        owner = _owner;
        lastTime = _last;
        sent = _sent;
        received = _received;
    }

    /**
     * @see  PerfSession#addSample
     */
    @Override
    public final void run() {
        // Runs on the manager's executor. Sessions that have not yet passed their first stage
        // ignore the sample.
        for (PerfSession session : owner.sessions) {
            session.addSample(lastTime, sent, received);
        }
    }
}
