package com.meldelix.toybox.perf;

import android.content.Context;

import java.util.Map;

/**
 * Wraps a runnable instance to dispatch an event to all sessions in the manager.  Data dispatching
 * is done with a single-threaded ExecutorService.
 */
final class EventDispatchTask implements Runnable {
    final Context context;
    final Map extras;
    final int key;
    final PerfManager owner;

    EventDispatchTask(PerfManager _owner, Context _context, int _key, Map _extras) {
        owner = _owner;
        context = _context;
        key = _key;
        extras = _extras;
    }

    /**
     * @see  PerfSession#onStage
     */
    @Override
    public final void run() {
        // Every session sees every key, and each advances only if the key is its next expected
        // stage, so one key can advance several sessions.
        for (PerfSession session : owner.sessions) {
            session.onStage(context, key, extras);
        }
    }
}
