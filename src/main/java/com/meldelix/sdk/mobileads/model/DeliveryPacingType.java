/*
 * Pacing modes for line item delivery, with the labels used in stored and received records.
 */
package com.meldelix.sdk.mobileads.model;

public enum DeliveryPacingType {
    LineItemDeliveryPacingTypeNone("NONE"),
    LineItemDeliveryPacingTypeFrontload("FRONTLOAD"),
    LineItemDeliveryPacingTypeEven("EVEN"),
    LineItemDeliveryPacingTypeUnknown("UNKNOWN"),
    ;

    private final String label;

    DeliveryPacingType(final String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Exact, case-sensitive label match; null, an empty string or any unlisted label returns
     * LineItemDeliveryPacingTypeUnknown. Example: "EVEN" gives the Even constant and "even" gives
     * Unknown.
     */
    public static DeliveryPacingType fromLabel(final String label) {
        DeliveryPacingType result = LineItemDeliveryPacingTypeUnknown;
        for (DeliveryPacingType pacingType : values()) {
            if (pacingType.label.equals(label)) {
                result = pacingType;
                break;
            }
        }
        return result;
    }

}
