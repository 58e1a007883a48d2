/*
 * Abstract base with no members beyond a protected no-argument constructor.
 */
package com.meldelix.toybox.perf;

public abstract class PerfRecorder {

    protected PerfRecorder() {
    }
}
