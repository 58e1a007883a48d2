/*
 * Ad categories. Each label is sent as the phylum attribute of the selection, precache and attempt
 * counters.
 */
package com.meldelix.sdk.mobileads.tracking;

public enum AdType {
    STANDARD("standard"),
    DYNAMIC("dynamic"),
    CACHED("cached"),
    INCENTIVIZED("incentivized");

    private final String label;

    private AdType(String value) {
        this.label = value;
    }

    public final String getLabel() {
        return label;
    }
}
