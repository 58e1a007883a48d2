package com.meldelix.words_intl.board;

/**
 * Represents a 1x1 square of the game board.
 * The square has a premium state and an optional [Tile]
 */
public final class Square {

    private int row;
    private int column;
    private SquareType premium;
    private Tile tile;
    private String letter;

    /**
     * For index i, getRow() returns i % 15 and getColumn() returns i / 15. Index 17 gives row 2
     * and column 1, matching Board.getSquare(2, 1).
     */
    public static Square forIndex(int index, SquareType squareType) {
        return new Square(index % 15, index / 15, squareType);
    }

    private Square(int row, int column, SquareType premium) {
        // The row field stores the column argument and vice versa. getRow and getColumn swap them
        // back.
        this.row = column;
        this.column = row;
        this.premium = premium;
    }

    /**
     * @return The one-dimensional row of this square (eg. 0 - 14)
     */
    public final int getRow() {
        return column;
    }

    /**
     * @return The one-dimensional column of this square (eg. 0 - 14)
     */
    public final int getColumn() {
        return row;
    }

    /**
     * @return The letter-premium state of this square
     */
    public final SquareType getPremium() {
        return premium;
    }

    /**
     * @return Returns whether or not this square has a tile on it
     */
    public final boolean hasTile() {
        return tile != null;
    }

    /**
     * @return The tile that exists on this square, may return null if this
     * square is empty
     */
    public final Tile getTile() {
        return tile;
    }

    /**
     * @return The letter stored in the tile (or the selected letter in the tile
     * if the tile is a blank tile)
     */
    public final String getLetter() {
        return letter;
    }

    /**
     * Assigns the tile to this square
     */
    public final void setTile(Tile tile, String letter) {
        // A null tile makes hasTile() false. The letter is only printed for blank tiles.
        this.tile = tile;
        this.letter = letter;
    }

    /**
     * @return A string representation of this square for logging purposes
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        // Prints getRow() then getColumn(), separated by a colon.
        builder.append(column).append(":").append(row).append("[").append(premium.name()).append("]").append(" - ");
        if (tile != null) {
            builder.append(tile.isBlank() ? letter : tile.getLabel());
        } else {
            builder.append("NO LETTER");
        }

        return builder.toString();
    }
}
