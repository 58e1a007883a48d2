package com.meldelix.wfframework.tiles;

/**
 * The Tile class represents meta-data about a tile letter.
 */
public final class Tile {

    /** A blank tile. */
    public static final Tile BLANK = new Tile(Tile.NO_SCORE, "?", Tile.NO_COUNT);

    /** No score indicator. */
    public static final byte NO_SCORE = -1;

    /** No tile count indicator. */
    public static final byte NO_COUNT = -1;

    public final byte score;
    public final String letter;
    public final byte count;

    /** Creates a new Tile. */
    public Tile(final byte score, final String letter, final byte count) {
        this.score = score;
        // An empty letter is stored as a space so isSpace() holds, and a null letter throws here.
        // The other two constructors store the letter unchanged.
        this.letter = (letter.length() > 0 ? letter : " ");
        this.count = count;
    }

    /** Creates a new Tile. */
    public Tile(final String letter, final byte count) {
        // Both shorter constructors always set the score to NO_SCORE.
        this.score = NO_SCORE;
        this.letter = letter;
        this.count = count;
    }

    /** Creates a new Tile. */
    public Tile(final String letter) {
        this.score = NO_SCORE;
        this.letter = letter;
        this.count = NO_COUNT;
    }

    /** Returns true if this Tile represents a space. */
    public final boolean isSpace() {
        return " ".equals(letter);
    }

    /** Returns true if this Tile is unknown. */
    public final boolean isUnknown() {
        return "?".equals(letter);
    }

    /** Returns the count as text, or "?" when there is none. */
    public final String scoreText() {
        return (count == NO_COUNT ? "?" : String.valueOf(count));
    }

    @Override
    public final String toString() {
        // For example, BLANK prints as "-1 '?' -1".
        return score + " '" + letter + "' " + count;
    }
}
