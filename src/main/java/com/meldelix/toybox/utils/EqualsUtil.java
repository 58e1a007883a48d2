package com.meldelix.toybox.utils;

/**
 * Field comparisons for equals implementations. Objects are equal when both are null or
 * a.equals(b).
 */
public final class EqualsUtil {

    private EqualsUtil() {
    }

    public static boolean areEqual(boolean a, boolean b) {
        return a == b;
    }

    /** Also serves int and char fields. */
    public static boolean areEqual(long a, long b) {
        return a == b;
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
