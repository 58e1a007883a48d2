/*
 * Labels that tell the first banner apart from a rotated one, sent as the family attribute.
 */
package com.meldelix.sdk.mobileads.tracking;

public enum BannerRotation {
    FIRST("first"),
    ROTATION("rotation");

    private final String label;

    private BannerRotation(String value) {
        this.label = value;
    }

    public final String getLabel() {
        return label;
    }
}
