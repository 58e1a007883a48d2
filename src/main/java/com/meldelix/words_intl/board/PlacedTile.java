package com.meldelix.words_intl.board;

import com.meldelix.toybox.utils.EqualsUtil;

/**
 * Portrays a tile that was placed on the board
 */
public final class PlacedTile implements Comparable {

    /**
     * The constructor takes row before col, and toString prints row:column.
     */
    private int value;
    private int column;
    private int row;
    private String blankLetter;

    public PlacedTile(int value, int row, int col, String blankLetter) {
        this.value = value;
        this.column = col;
        this.row = row;
        this.blankLetter = blankLetter;
    }

    /**
     * @return The value of the tile
     */
    public final int getValue() {
        return value;
    }

    /**
     * @return The row on the board the tile was placed
     */
    public final int getRow() {
        return row;
    }

    /**
     * @return The column on the board the tile was placed
     */
    public final int getColumn() {
        return column;
    }

    /**
     * @return The real letter in case the blank tile is used.
     */
    public final String getBlankLetter() {
        return blankLetter;
    }

    /**
     * @param value The new value of this tile
     */
    public final void setValueAndLetter(int value, String blankLetter) {
        // Changing the value changes equals and hashCode, so remove the tile from any hash set or
        // map before calling.
        this.blankLetter = blankLetter;
        this.value = value;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(value).append("@").append(row).append(":").append(column);
        if (blankLetter != null) {
            builder.append("-").append(blankLetter);
        }
        return builder.toString();
    }

    /**
     * blankLetter is ignored, so placements that differ only in the blank's chosen letter are
     * equal.
     */
    @Override
    public final boolean equals(final Object obj) {
        boolean isEqual = false;
        if (this == obj) {
            isEqual = true;
        } else if (obj instanceof PlacedTile) {
            final PlacedTile that = (PlacedTile) obj;
            isEqual = EqualsUtil.areEqual(this.value, that.value);
            isEqual &= EqualsUtil.areEqual(this.column, that.column);
            isEqual &= EqualsUtil.areEqual(this.row, that.row);
        }
        return isEqual;
    }

    /**
     * For value 5, column 2 and row 3, the result is 37 * (37 * 856 + 2) + 3 = 1171941.
     */
    @Override
    public final int hashCode() {
        // blankLetter is not part of the hash, as in equals
        return (37 * (37 * (851 + value) + column) + row);
    }


    /**
     * Orders by row, then by column, ignoring value, so tiles on the same square compare as 0 even
     * when unequal. An argument that is not a PlacedTile throws ClassCastException.
     */
    @Override
    public final int compareTo(Object o) {
        final PlacedTile that = (PlacedTile) o;

        int result = -1;

        if (this.row < that.row) {
            result = -1;
        } else if (this.row > that.row) {
            result = 1;
        } else if (this.column < that.column) {
            result = -1;
        } else if (this.column > that.column) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }
}
