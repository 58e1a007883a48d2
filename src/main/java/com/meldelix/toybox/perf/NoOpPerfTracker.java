/*
 * Leaves both hooks empty, so collectEvents on a subclass returns an empty list.
 */
package com.meldelix.toybox.perf;

import java.util.List;

/**
 * Tracker that adds no events.
 */
public abstract class NoOpPerfTracker extends PerfTracker {

    @Override
    protected void prepareEvents() {
    }

    @Override
    protected void addEvents(List<PerfCounter> events) {
    }
}
