/*
 * Success or fail label, placed in the family attribute of the selection round-trip counter.
 */
package com.meldelix.sdk.mobileads.tracking;

public enum Outcome {
    SUCCESS("success"),
    FAIL("fail");

    private final String label;

    private Outcome(String value) {
        this.label = value;
    }

    public final String getLabel() {
        return label;
    }
}
