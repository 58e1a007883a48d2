package com.meldelix.toybox.perf;

/**
 * Recorder instance created before the traffic statistics are read.
 */
final class SyntheticTag extends PerfRecorder {
    /**
     * PerfManager creates and discards one before each TrafficStats read.
     */
    SyntheticTag() {
    }
}
