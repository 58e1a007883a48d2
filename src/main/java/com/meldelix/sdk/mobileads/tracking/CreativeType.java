/*
 * Creative kinds whose labels fill the class attribute of the attempt counters; PENDING and
 * UNKNOWN are also defined.
 */
package com.meldelix.sdk.mobileads.tracking;

public enum CreativeType {
    PENDING("pending"),
    IMAGE("image"),
    VIDEO("video"),
    RICH("rich"),
    THIRDPARTY("thirdparty"),
    UNKNOWN("unknown");

    private final String label;

    private CreativeType(String value) {
        this.label = value;
    }

    public final String getLabel() {
        return label;
    }
}
