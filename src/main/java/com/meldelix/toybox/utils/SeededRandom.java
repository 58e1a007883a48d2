package com.meldelix.toybox.utils;

import java.util.Random;

/**
 * A repeatable random source: the same seed gives the same sequence, so a game's tile draws can be
 * replayed from its seed. nextLong never returns a negative value, since callers use it as
 * {@code (int) (nextLong() % size)} for an index.
 */
public final class SeededRandom {
    private final Random random;

    public SeededRandom(long seed) {
        random = new Random(seed);
    }

    public long nextLong() {
        return random.nextLong() & Long.MAX_VALUE;
    }
}
