/*
 * Maps the three ad types to stored integers; fromValue turns an integer back into a type, and
 * unknown values become Standard.
 */
package com.meldelix.sdk.mobileads.model;

/**
 * Types of supported ads
 */
public enum AdType {
    Standard(0), Incentivized(1), Immediate(2);

    private final int value;

    AdType(final int val){ value = val; }

    public final int getValue(){ return value; }

    public static AdType fromValue(final int val)
    {
        for (AdType e : AdType.values()) {
            if (e.getValue() == val) {
                return e;
            }
        }
        return Standard;
    }
}
