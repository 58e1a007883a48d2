package com.meldelix.words_intl.board;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Bag of tiles left to draw. The shared instance holds the full, read-only
 * tile set; new bags start as a writable copy of it.
 */
public final class LetterBag {

    /**
     * Set by initialize() and kept read-only. It holds the given list itself, not a copy.
     */
    public static LetterBag instance;
    private List<Tile> tiles;
    private boolean readOnly;

    /**
     * Finds a tile in the bag by its value, or null if there is none
     */
    public final Tile findByValue(int id) {
        // Returns the first match in list order, or null when no tile has that value.
        for (int i = 0; i < tiles.size(); ++i) {
            Tile tile = tiles.get(i);
            if (tile.getValue() == id) {
                return tile;
            }
        }
        return null;
    }

    public LetterBag() {
        // Set default values
        tiles = new ArrayList<>();
        readOnly = true;

        // Clones the reference list
        if (instance != null && instance.tiles != null) {
            // Copies the list but not the tiles, so draws from this bag leave the shared bag
            // unchanged. Before initialize() runs, a new bag starts empty.
            tiles = new ArrayList<>(instance.tiles);
        } else {
            tiles = new ArrayList<>();
        }
        readOnly = false;
    }

    private LetterBag(List<Tile> initializedBag) {
        readOnly = true;
        tiles = initializedBag;
    }

    static void initialize(List<Tile> theTiles) {
        instance = new LetterBag(theTiles);
        for (Tile tile : theTiles) {
            Log.d("LetterBag", "initialize: tile=" + tile);
        }
    }

    /**
     * Draws a tile chosen by the given random source, or null if the bag is empty
     */
    public final Tile draw(com.meldelix.toybox.utils.SeededRandom random) {
        // Throws RuntimeException on a read-only bag, even when it is empty.
        checkWritable();

        Tile tile = null;
        if (tiles.size() == 0) {
            tile = null;
        } else {
            int size = tiles.size();
            final long rand = random.nextLong();
            int randIndex = (int) (rand % size);
            tile = tiles.get(randIndex);
            // The drawn tile is removed, so it cannot be drawn twice from this bag.
            tiles.remove(randIndex);
        }

        return tile;
    }

    /**
     * Adds a tile to the bag
     */
    public final void add(Tile tile) {
        checkWritable();
        tiles.add(tile);
    }

    /**
     * @return The remaining tiles in the bag
     */
    public final List<Tile> getTiles() {
        // Returns the bag's own list, not a copy.
        return tiles;
    }

    /**
     * @return The number of remaining tiles in the bag
     */
    public final int size() {
        return tiles.size();
    }

    /**
     * @return A string representation of the letter bag, only useful for
     * debugging purposes
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("LETTER BAG: ").append(tiles.size()).append("\n");
        for (Tile tile : tiles) {
            builder.append(tile.toString()).append(",");
        }
        return builder.toString();
    }

    private void checkWritable() {
        if (readOnly) {
            throw new RuntimeException("Try to modify read-only LetterBag");
        }
    }
}
