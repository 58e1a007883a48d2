package com.meldelix.toybox.utils;

/**
 * Builds hashCode values field by field: each step multiplies the running result by 37 and adds
 * the field's own hash, starting from a seed (23 by convention).
 */
public final class HashUtil {
    private static final int ODD_PRIME_NUMBER = 37;

    private HashUtil() {
    }

    public static int hash(int seed, boolean value) {
        return firstTerm(seed) + (value ? 1 : 0);
    }

    public static int hash(int seed, long value) {
        return firstTerm(seed) + (int) (value ^ (value >>> 32));
    }

    /** A null object adds 0. */
    public static int hash(int seed, Object value) {
        return firstTerm(seed) + (value == null ? 0 : value.hashCode());
    }

    private static int firstTerm(int seed) {
        return ODD_PRIME_NUMBER * seed;
    }
}
