package com.meldelix.words_intl.board;

/**
 * Represents a two dimensional point
 */
public final class Point2 {
    /**
     * The fields are public and mutable, and equality is by identity because equals is not
     * overridden.
     */
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
