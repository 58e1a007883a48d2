package com.meldelix.words_intl.board;

/**
 * A tile of the letter bag, identified by its value
 */
public final class Tile {

    /**
     * The value identifies the tile. Points, quantity, label and blank state all come from info.
     */
    private final int value;
    private final com.meldelix.wfframework.tiles.Tile info;

    public Tile(int value, com.meldelix.wfframework.tiles.Tile tile) {
        this.value = value;
        this.info = tile;
    }

    /**
     * @return The letter info for this tile
     */
    public final com.meldelix.wfframework.tiles.Tile getInfo() {
        return info;
    }

    /**
     * @return The value identifying this tile
     */
    public final int getValue() {
        return value;
    }

    /**
     * @return The points for the letter
     */
    public final int getPoints() {
        // Every getter below reads info, so info must be set for them to work.
        return info.score;
    }

    /**
     * @return The count for the tile
     */
    public final int getQuantity() {
        return info.count;
    }

    /**
     * @return For the letter or blank, return the label
     */
    public final String getLabel() {
        return info.letter;
    }

    /**
     * @return Returns whether or not this is a blank tile
     */
    public final boolean isBlank() {
        return info.isSpace();
    }

    /**
     * @return A string representation of the tile for logging purposes
     */
    @Override
    public final String toString() {
        // Used by LetterBag's debug log and its toString.
        return "(" + value + ", " + info + ")";
    }
}
