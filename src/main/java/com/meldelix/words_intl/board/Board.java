/*
 * Holds the 15x15 grid of Square objects in a flat list, where each list position equals the index
 * passed to Square.forIndex. Each square's premium is fixed at construction, and its tile is set
 * later through placeTile. getSquare maps a (row, col) pair to position 15 * col + row after a
 * bounds check, and hasTile and placeTile go through it, so every coordinate access shares the
 * same mapping and exception. computeHash folds each square's tile value, or a pending word
 * submission's placed tile, into one int, and toString prints that hash above a text grid. A
 * shared INSTANCE exists alongside the public constructor, and each Board builds its own squares.
 */
package com.meldelix.words_intl.board;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a 15x15 game board
 */
public final class Board {

    /**
     * Built once when the class loads; because the constructor is public, other Board objects can
     * still be made, and each gets its own fresh Square objects rather than sharing these.
     */
    public static final Board INSTANCE = new Board();
    /**
     * Sized for 225 entries; the constructor fills it in index order, so list position i always
     * holds the square created by forIndex(i, ...), which the index arithmetic in getSquare relies
     * on.
     */
    private List<Square> squares = new ArrayList<>(225);

    /**
     * Initialize an empty board, 225 squares
     */
    public Board() {
        // Adds exactly 225 squares in ascending index order, fifteen per group; Square.forIndex
        // gives index i a getRow of i % 15 and a getColumn of i / 15, so index 33 becomes row 3,
        // column 2. Reordering or skipping a line would shift every later square and break the
        // mapping in getSquare.
        squares.add(Square.forIndex(0, SquareType.Normal));
        squares.add(Square.forIndex(1, SquareType.Normal));
        squares.add(Square.forIndex(2, SquareType.Normal));
        // Index 3 is row 3, column 0; the TripleWord squares at 3, 11, 45, 59, 165, 179, 213 and
        // 221 mirror each other across the grid's middle row and column.
        squares.add(Square.forIndex(3, SquareType.TripleWord));
        squares.add(Square.forIndex(4, SquareType.Normal));
        squares.add(Square.forIndex(5, SquareType.Normal));
        squares.add(Square.forIndex(6, SquareType.TripleLetter));
        squares.add(Square.forIndex(7, SquareType.Normal));
        squares.add(Square.forIndex(8, SquareType.TripleLetter));
        squares.add(Square.forIndex(9, SquareType.Normal));
        squares.add(Square.forIndex(10, SquareType.Normal));
        squares.add(Square.forIndex(11, SquareType.TripleWord));
        squares.add(Square.forIndex(12, SquareType.Normal));
        squares.add(Square.forIndex(13, SquareType.Normal));
        squares.add(Square.forIndex(14, SquareType.Normal));

        squares.add(Square.forIndex(15, SquareType.Normal));
        squares.add(Square.forIndex(16, SquareType.Normal));
        squares.add(Square.forIndex(17, SquareType.DoubleLetter));
        squares.add(Square.forIndex(18, SquareType.Normal));
        squares.add(Square.forIndex(19, SquareType.Normal));
        squares.add(Square.forIndex(20, SquareType.DoubleWord));
        squares.add(Square.forIndex(21, SquareType.Normal));
        squares.add(Square.forIndex(22, SquareType.Normal));
        squares.add(Square.forIndex(23, SquareType.Normal));
        squares.add(Square.forIndex(24, SquareType.DoubleWord));
        squares.add(Square.forIndex(25, SquareType.Normal));
        squares.add(Square.forIndex(26, SquareType.Normal));
        squares.add(Square.forIndex(27, SquareType.DoubleLetter));
        squares.add(Square.forIndex(28, SquareType.Normal));
        squares.add(Square.forIndex(29, SquareType.Normal));

        squares.add(Square.forIndex(30, SquareType.Normal));
        squares.add(Square.forIndex(31, SquareType.DoubleLetter));
        squares.add(Square.forIndex(32, SquareType.Normal));
        squares.add(Square.forIndex(33, SquareType.Normal));
        squares.add(Square.forIndex(34, SquareType.DoubleLetter));
        squares.add(Square.forIndex(35, SquareType.Normal));
        squares.add(Square.forIndex(36, SquareType.Normal));
        squares.add(Square.forIndex(37, SquareType.Normal));
        squares.add(Square.forIndex(38, SquareType.Normal));
        squares.add(Square.forIndex(39, SquareType.Normal));
        squares.add(Square.forIndex(40, SquareType.DoubleLetter));
        squares.add(Square.forIndex(41, SquareType.Normal));
        squares.add(Square.forIndex(42, SquareType.Normal));
        squares.add(Square.forIndex(43, SquareType.DoubleLetter));
        squares.add(Square.forIndex(44, SquareType.Normal));

        squares.add(Square.forIndex(45, SquareType.TripleWord));
        squares.add(Square.forIndex(46, SquareType.Normal));
        squares.add(Square.forIndex(47, SquareType.Normal));
        squares.add(Square.forIndex(48, SquareType.TripleLetter));
        squares.add(Square.forIndex(49, SquareType.Normal));
        squares.add(Square.forIndex(50, SquareType.Normal));
        squares.add(Square.forIndex(51, SquareType.Normal));
        squares.add(Square.forIndex(52, SquareType.DoubleWord));
        squares.add(Square.forIndex(53, SquareType.Normal));
        squares.add(Square.forIndex(54, SquareType.Normal));
        squares.add(Square.forIndex(55, SquareType.Normal));
        squares.add(Square.forIndex(56, SquareType.TripleLetter));
        squares.add(Square.forIndex(57, SquareType.Normal));
        squares.add(Square.forIndex(58, SquareType.Normal));
        squares.add(Square.forIndex(59, SquareType.TripleWord));

        squares.add(Square.forIndex(60, SquareType.Normal));
        squares.add(Square.forIndex(61, SquareType.Normal));
        squares.add(Square.forIndex(62, SquareType.DoubleLetter));
        squares.add(Square.forIndex(63, SquareType.Normal));
        squares.add(Square.forIndex(64, SquareType.Normal));
        squares.add(Square.forIndex(65, SquareType.Normal));
        squares.add(Square.forIndex(66, SquareType.DoubleLetter));
        squares.add(Square.forIndex(67, SquareType.Normal));
        squares.add(Square.forIndex(68, SquareType.DoubleLetter));
        squares.add(Square.forIndex(69, SquareType.Normal));
        squares.add(Square.forIndex(70, SquareType.Normal));
        squares.add(Square.forIndex(71, SquareType.Normal));
        squares.add(Square.forIndex(72, SquareType.DoubleLetter));
        squares.add(Square.forIndex(73, SquareType.Normal));
        squares.add(Square.forIndex(74, SquareType.Normal));

        squares.add(Square.forIndex(75, SquareType.Normal));
        squares.add(Square.forIndex(76, SquareType.DoubleWord));
        squares.add(Square.forIndex(77, SquareType.Normal));
        squares.add(Square.forIndex(78, SquareType.Normal));
        squares.add(Square.forIndex(79, SquareType.Normal));
        squares.add(Square.forIndex(80, SquareType.TripleLetter));
        squares.add(Square.forIndex(81, SquareType.Normal));
        squares.add(Square.forIndex(82, SquareType.Normal));
        squares.add(Square.forIndex(83, SquareType.Normal));
        squares.add(Square.forIndex(84, SquareType.TripleLetter));
        squares.add(Square.forIndex(85, SquareType.Normal));
        squares.add(Square.forIndex(86, SquareType.Normal));
        squares.add(Square.forIndex(87, SquareType.Normal));
        squares.add(Square.forIndex(88, SquareType.DoubleWord));
        squares.add(Square.forIndex(89, SquareType.Normal));

        squares.add(Square.forIndex(90, SquareType.TripleLetter));
        squares.add(Square.forIndex(91, SquareType.Normal));
        squares.add(Square.forIndex(92, SquareType.Normal));
        squares.add(Square.forIndex(93, SquareType.Normal));
        squares.add(Square.forIndex(94, SquareType.DoubleLetter));
        squares.add(Square.forIndex(95, SquareType.Normal));
        squares.add(Square.forIndex(96, SquareType.Normal));
        squares.add(Square.forIndex(97, SquareType.Normal));
        squares.add(Square.forIndex(98, SquareType.Normal));
        squares.add(Square.forIndex(99, SquareType.Normal));
        squares.add(Square.forIndex(100, SquareType.DoubleLetter));
        squares.add(Square.forIndex(101, SquareType.Normal));
        squares.add(Square.forIndex(102, SquareType.Normal));
        squares.add(Square.forIndex(103, SquareType.Normal));
        squares.add(Square.forIndex(104, SquareType.TripleLetter));

        squares.add(Square.forIndex(105, SquareType.Normal));
        squares.add(Square.forIndex(106, SquareType.Normal));
        squares.add(Square.forIndex(107, SquareType.Normal));
        squares.add(Square.forIndex(108, SquareType.DoubleWord));
        squares.add(Square.forIndex(109, SquareType.Normal));
        squares.add(Square.forIndex(110, SquareType.Normal));
        squares.add(Square.forIndex(111, SquareType.Normal));
        // Index 112 is 7 * 15 + 7, so the single Center square is reached with getSquare(7, 7).
        squares.add(Square.forIndex(112, SquareType.Center));
        squares.add(Square.forIndex(113, SquareType.Normal));
        squares.add(Square.forIndex(114, SquareType.Normal));
        squares.add(Square.forIndex(115, SquareType.Normal));
        squares.add(Square.forIndex(116, SquareType.DoubleWord));
        squares.add(Square.forIndex(117, SquareType.Normal));
        squares.add(Square.forIndex(118, SquareType.Normal));
        squares.add(Square.forIndex(119, SquareType.Normal));

        squares.add(Square.forIndex(120, SquareType.TripleLetter));
        squares.add(Square.forIndex(121, SquareType.Normal));
        squares.add(Square.forIndex(122, SquareType.Normal));
        squares.add(Square.forIndex(123, SquareType.Normal));
        squares.add(Square.forIndex(124, SquareType.DoubleLetter));
        squares.add(Square.forIndex(125, SquareType.Normal));
        squares.add(Square.forIndex(126, SquareType.Normal));
        squares.add(Square.forIndex(127, SquareType.Normal));
        squares.add(Square.forIndex(128, SquareType.Normal));
        squares.add(Square.forIndex(129, SquareType.Normal));
        squares.add(Square.forIndex(130, SquareType.DoubleLetter));
        squares.add(Square.forIndex(131, SquareType.Normal));
        squares.add(Square.forIndex(132, SquareType.Normal));
        squares.add(Square.forIndex(133, SquareType.Normal));
        squares.add(Square.forIndex(134, SquareType.TripleLetter));

        squares.add(Square.forIndex(135, SquareType.Normal));
        squares.add(Square.forIndex(136, SquareType.DoubleWord));
        squares.add(Square.forIndex(137, SquareType.Normal));
        squares.add(Square.forIndex(138, SquareType.Normal));
        squares.add(Square.forIndex(139, SquareType.Normal));
        squares.add(Square.forIndex(140, SquareType.TripleLetter));
        squares.add(Square.forIndex(141, SquareType.Normal));
        squares.add(Square.forIndex(142, SquareType.Normal));
        squares.add(Square.forIndex(143, SquareType.Normal));
        squares.add(Square.forIndex(144, SquareType.TripleLetter));
        squares.add(Square.forIndex(145, SquareType.Normal));
        squares.add(Square.forIndex(146, SquareType.Normal));
        squares.add(Square.forIndex(147, SquareType.Normal));
        squares.add(Square.forIndex(148, SquareType.DoubleWord));
        squares.add(Square.forIndex(149, SquareType.Normal));

        squares.add(Square.forIndex(150, SquareType.Normal));
        squares.add(Square.forIndex(151, SquareType.Normal));
        squares.add(Square.forIndex(152, SquareType.DoubleLetter));
        squares.add(Square.forIndex(153, SquareType.Normal));
        squares.add(Square.forIndex(154, SquareType.Normal));
        squares.add(Square.forIndex(155, SquareType.Normal));
        squares.add(Square.forIndex(156, SquareType.DoubleLetter));
        squares.add(Square.forIndex(157, SquareType.Normal));
        squares.add(Square.forIndex(158, SquareType.DoubleLetter));
        squares.add(Square.forIndex(159, SquareType.Normal));
        squares.add(Square.forIndex(160, SquareType.Normal));
        squares.add(Square.forIndex(161, SquareType.Normal));
        squares.add(Square.forIndex(162, SquareType.DoubleLetter));
        squares.add(Square.forIndex(163, SquareType.Normal));
        squares.add(Square.forIndex(164, SquareType.Normal));

        squares.add(Square.forIndex(165, SquareType.TripleWord));
        squares.add(Square.forIndex(166, SquareType.Normal));
        squares.add(Square.forIndex(167, SquareType.Normal));
        squares.add(Square.forIndex(168, SquareType.TripleLetter));
        squares.add(Square.forIndex(169, SquareType.Normal));
        squares.add(Square.forIndex(170, SquareType.Normal));
        squares.add(Square.forIndex(171, SquareType.Normal));
        squares.add(Square.forIndex(172, SquareType.DoubleWord));
        squares.add(Square.forIndex(173, SquareType.Normal));
        squares.add(Square.forIndex(174, SquareType.Normal));
        squares.add(Square.forIndex(175, SquareType.Normal));
        squares.add(Square.forIndex(176, SquareType.TripleLetter));
        squares.add(Square.forIndex(177, SquareType.Normal));
        squares.add(Square.forIndex(178, SquareType.Normal));
        squares.add(Square.forIndex(179, SquareType.TripleWord));

        squares.add(Square.forIndex(180, SquareType.Normal));
        squares.add(Square.forIndex(181, SquareType.DoubleLetter));
        squares.add(Square.forIndex(182, SquareType.Normal));
        squares.add(Square.forIndex(183, SquareType.Normal));
        squares.add(Square.forIndex(184, SquareType.DoubleLetter));
        squares.add(Square.forIndex(185, SquareType.Normal));
        squares.add(Square.forIndex(186, SquareType.Normal));
        squares.add(Square.forIndex(187, SquareType.Normal));
        squares.add(Square.forIndex(188, SquareType.Normal));
        squares.add(Square.forIndex(189, SquareType.Normal));
        squares.add(Square.forIndex(190, SquareType.DoubleLetter));
        squares.add(Square.forIndex(191, SquareType.Normal));
        squares.add(Square.forIndex(192, SquareType.Normal));
        squares.add(Square.forIndex(193, SquareType.DoubleLetter));
        squares.add(Square.forIndex(194, SquareType.Normal));

        squares.add(Square.forIndex(195, SquareType.Normal));
        squares.add(Square.forIndex(196, SquareType.Normal));
        squares.add(Square.forIndex(197, SquareType.DoubleLetter));
        squares.add(Square.forIndex(198, SquareType.Normal));
        squares.add(Square.forIndex(199, SquareType.Normal));
        squares.add(Square.forIndex(200, SquareType.DoubleWord));
        squares.add(Square.forIndex(201, SquareType.Normal));
        squares.add(Square.forIndex(202, SquareType.Normal));
        squares.add(Square.forIndex(203, SquareType.Normal));
        squares.add(Square.forIndex(204, SquareType.DoubleWord));
        squares.add(Square.forIndex(205, SquareType.Normal));
        squares.add(Square.forIndex(206, SquareType.Normal));
        squares.add(Square.forIndex(207, SquareType.DoubleLetter));
        squares.add(Square.forIndex(208, SquareType.Normal));
        squares.add(Square.forIndex(209, SquareType.Normal));

        squares.add(Square.forIndex(210, SquareType.Normal));
        squares.add(Square.forIndex(211, SquareType.Normal));
        squares.add(Square.forIndex(212, SquareType.Normal));
        squares.add(Square.forIndex(213, SquareType.TripleWord));
        squares.add(Square.forIndex(214, SquareType.Normal));
        squares.add(Square.forIndex(215, SquareType.Normal));
        squares.add(Square.forIndex(216, SquareType.TripleLetter));
        squares.add(Square.forIndex(217, SquareType.Normal));
        squares.add(Square.forIndex(218, SquareType.TripleLetter));
        squares.add(Square.forIndex(219, SquareType.Normal));
        squares.add(Square.forIndex(220, SquareType.Normal));
        squares.add(Square.forIndex(221, SquareType.TripleWord));
        squares.add(Square.forIndex(222, SquareType.Normal));
        squares.add(Square.forIndex(223, SquareType.Normal));
        squares.add(Square.forIndex(224, SquareType.Normal));
    }

    /**
     * @return Square at x, y
     */
    public final Square getSquare(int row, int col) {
        // Rejects any coordinate outside 0..14 before indexing; without it, row 15 with col 0
        // would land on position 15, which is the square at row 0, column 1.
        if (row < 0 || row >= 15 || col < 0 || col >= 15) {
            // hasTile and placeTile both go through getSquare, so they throw this same exception
            // for a bad coordinate.
            throw new IllegalArgumentException("Index is outside of bounds of game board");
        }

        // Position 15 * col + row inverts Square.forIndex, so the returned square reports the same
        // row and col that were asked for; for example getSquare(3, 2) reads position 33.
        return squares.get(15 * col + row);
    }

    /**
     * Checks for a tile at row, col
     */
    public final boolean hasTile(int row, int col) {
        // Inherits the bounds check in getSquare, so an out-of-range coordinate throws rather than
        // returning false.
        return getSquare(row, col).hasTile();
    }

    /**
     * Places a tile on the board
     */
    public final void placeTile(int row, int col, com.meldelix.words_intl.board.Tile tile, String blankLetter) {
        // Overwrites whatever tile the square held, with no check that it was empty; blankLetter
        // is stored as the square's letter, which toString prints instead of the label when the
        // tile is blank.
        getSquare(row, col).setTile(tile, blankLetter);
    }

    /**
     * Returns true as soon as one square holds a tile and false for an empty board; the loop stops
     * at the first hit, so the cost depends on how early in storage order a tile appears.
     */
    public final boolean hasAnyTile() {
        boolean tileDetected = false;
        for (Square square : squares) {
            if (square.hasTile()) {
                tileDetected = true;
                break;
            }
        }
        return tileDetected;
    }

    /**
     * Gets a copy of the underlying squares
     */
    public final List<Square> getSquares() {
        // The list is new, so adding or removing entries leaves the board untouched, but the
        // Square objects inside are the board's own, so calling setTile on one of them changes
        // this board.
        return new ArrayList<>(squares);
    }

    /**
     * Computes a hash of the board, including the tiles of a pending word submission
     */
    public final int computeHash(Move move) {
        // Starts at zero; every square XORs in one value, so any contribution can be undone by
        // XORing the same value again.
        int hash = 0;
        // Bit position toggled for the current square; it advances once per square and wraps at
        // 32, so it equals the square's storage index modulo 32.
        int bitIndex = 0;

        // An empty board with a null move hashes to 1: the 225 XORs of -1 leave -1, and indices
        // 0..223 flip every bit seven times. Index 224 then flips bit 0 once more, giving a toggle
        // mask of -1 ^ 1, and -1 ^ (-1 ^ 1) is 1.
        for (int row = 0; row < 15; ++row) {
            for (int col = 0; col < 15; ++col) {
                // Passing the inner loop variable as the row argument makes the position 15 * row
                // + col, so the loops visit squares in storage order 0 through 224.
                Square square = getSquare(col, row);

                // Empty squares without a submitted tile count as -1
                int tileHash = -1;
                // getTile returns null for an empty square, and only that branch may consult the
                // move.
                Tile tile = square.getTile();
                if (tile == null) {
                    // A placed tile from the move counts only when the move is a word submission
                    // and the square has no tile of its own; a null move or any other move type
                    // leaves the square at -1.
                    if (move != null && move.getType() == MoveType.WordSubmit) {
                        // Passes the loop's col then row, the same order used for getSquare above.
                        PlacedTile placedTile = move.getTileAt(col, row);
                        // A null result means the move places nothing on this square, which then
                        // keeps -1.
                        if (placedTile != null) {
                            tileHash = placedTile.getValue();
                        }
                    }
                } else {
                    // A tile already on the board wins over anything the move places on the same
                    // square.
                    tileHash = tile.getValue();
                }
                // XOR does not depend on order, so this part records only which values are
                // present, not where they are; position enters only through the bit toggle below,
                // which depends on whether the value is non-zero, not on the value itself.
                hash = hash ^ tileHash;

                // Toggle a bit that rotates through all 32 positions
                if (tileHash != 0) {
                    // Runs for empty squares too, since their -1 is non-zero; only a value of
                    // exactly 0 skips it, so a tile whose value is 0 leaves the hash exactly as it
                    // was.
                    int toggleBit = (1 << bitIndex);
                    // Flips a single bit; for example the squares at index 8, 40 and 72 all toggle
                    // bit 8.
                    hash = hash ^ toggleBit;
                }
                ++bitIndex;
                // Wraps at Integer.SIZE, which is 32, so the shift amount stays within 0..31.
                if (bitIndex == Integer.SIZE) {
                    bitIndex = 0;
                }
            }
        }

        return hash;
    }

    /**
     * Renders the board as a text grid
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The header carries computeHash(null), which covers board tiles only, so two dumps can be
        // compared by this number alone.
        builder.append("GAME BOARD:").append(computeHash(null)).append("\n");
        // The separator is 15 copies of "|==" plus a closing "|", matching the three-character
        // width of each cell below.
        for (int j = 0; j < 15; ++j) {
            builder.append("|==");
        }
        builder.append("|\n");

        for (int row = 0; row < 15; ++row) {
            for (int col = 0; col < 15; ++col) {
                // Reads storage order directly rather than calling getSquare, so each printed line
                // holds positions row * 15 through row * 15 + 14, the squares whose getColumn
                // equals the loop's row.
                final Square square = squares.get(row * 15 + col);
                if (square.hasTile()) {
                    final Tile tile = square.getTile();
                    // Blank tiles print the letter stored on the square when it was placed; other
                    // tiles print their own label.
                    if (tile.isBlank()) {
                        builder.append("|").append(square.getLetter()).append(" ");
                    } else {
                        builder.append("|").append(square.getTile().getLabel()).append(" ");
                    }
                } else {
                    // Empty cells print two spaces, so each cell stays three characters wide when
                    // labels are one character long.
                    builder.append("|  ");
                }
            }
            // Each line closes with "|" and is followed by another separator, so the 15 lines of
            // cells sit between 16 separator lines.
            builder.append("|\n");
            for (int j = 0; j < 15; ++j) {
                builder.append("|==");
            }
            builder.append("|\n");
        }
        return builder.toString();
    }
}
