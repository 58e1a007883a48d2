package com.meldelix.words_intl.board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seven fixed slots in display order; an empty slot holds null, so a tile's index is its position
 * on the rack and survives removals elsewhere.
 */
public final class TileRack {

	/** Max number of tiles that a player can hold */
	private static final int MAX_TILES = 7;

	/** Contains the rack's tiles, may contain empty entries. The list always has {@link #MAX_TILES} entries, though tiles may
	 * be null */
	private List<Tile> tiles = new ArrayList<Tile>(MAX_TILES);

	/** Constructor */
	public TileRack() {

		// Pre-filled with nulls so set(i, ...) is valid for every slot and size() stays MAX_TILES.
		for (int i = 0; i < MAX_TILES; i++) {
			tiles.add(null);
		}

	}

	/** @return a list of the tiles in the rack, ordered by their position */
	public final List<Tile> getTiles() {

		// Skips empty slots, so indices in the returned list do not match slot indices when gaps
		// exist.
		List<Tile> result = new ArrayList<Tile>();

		for (int i = 0; i < tiles.size(); i++) {
			Tile t = tiles.get(i);
			if (t != null) {
				result.add(t);
			}
		}

		return result;
	}

	/** @return the first tile in the rack with the given type value, or null if none was found */
	public final Tile getTileById(int tileId) {

		for (int i = 0; i < tiles.size(); i++) {
			Tile t = tiles.get(i);
			if (t != null && t.getValue() == tileId) {
				return t;
			}
		}

		return null;
	}

	/** @return the index of the first tile in the rack with the given id, or -1 if not found */
	public final int indexOfTileId(int tileId) {

		for (int i = 0; i < tiles.size(); i++) {
			Tile t = tiles.get(i);
			if (t != null && t.getValue() == tileId) {
				return i;
			}
		}

		return -1;
	}

	/** Finds the first tile in the rack with the given id and removes it.
	 * @return the removed tile */
	public final Tile removeTileById(int tileId) {

		for (int i = 0; i < tiles.size(); i++) {
			Tile t = tiles.get(i);
			if (t != null && t.getValue() == tileId) {
				// Nulled, not removed, so the list keeps seven entries and other tiles keep their
				// slots.
				tiles.set(i, null);
				return t;
			}
		}

		return null;
	}

	/** @return the tile at the given index or null. If index is out of bounds, then null is returned */
	public final Tile getTileAt(int index) {

		// An out-of-range index and an empty slot both give null; callers cannot tell them apart.
		return (index < 0 || index >= tiles.size()) ? null : tiles.get(index);
	}

	/** @return the id of the tile at the given index or -1. If index is out of bounds, then -1 is returned */
	public final int getTileIdAt(int index) {

		return (index < 0 || index >= tiles.size()) ? -1 : 
			(tiles.get(index) == null 
				? -1 
				: tiles.get(index).getValue());
	}

	/** Adds the given tile to the rack in the first unused slot */
	public final void addTile(Tile tile) {

		// A null argument lands in the first empty slot, so the rack is unchanged; it throws only
		// when all seven slots are occupied.
		for (int i = 0; i < tiles.size(); i++) {
			if (tiles.get(i) == null) {
				tiles.set(i, tile);
				return;
			}
		}

		throw new IllegalStateException("Cannot expand tile rack beyond size 7");
	}

	/** This moves (re-orders) the given tile.
	 * @param tileId of the tile to move
	 * @param newIndex the new index of the tile
	 */
	public final void moveTile(int tileId, int newIndex) {

		if (newIndex < 0 || newIndex >= tiles.size()) {
			throw new IllegalStateException("Out of bounds on rack size: " + MAX_TILES);
		}

		int currentIndex = indexOfTileId(tileId);
		// A missing tile gives -1, which never equals a checked newIndex, so it falls through to
		// the throw below.
		if (newIndex == currentIndex) {
			return;
		}

		Tile tile = getTileById(tileId);
		if (tile == null || currentIndex == -1) {
			throw new IllegalStateException("Tile could not be found in rack: " + tileId);
		}

		tiles.set(currentIndex, null); // Remove tile from its current position

		// Shifts only the tiles up to the first gap at or after newIndex; the vacated slot bounds
		// the scan. Example: [A,B,C,D] moving D to 1 gives [A,D,B,C]; [A,_,C,D] moving D to 0
		// gives [D,A,C,_].
		if (newIndex < currentIndex) { // Shift all tiles from the new index to the current index to the right

			int caret = newIndex;
			while (caret < currentIndex && tiles.get(caret) != null) {
				caret++;
			}

			while (caret > newIndex && caret > 0) {
				tiles.set(caret, tiles.get(caret - 1));
				caret--;
			}

			tiles.set(newIndex, tile); // Set tile in the new position

		} else { // Shift all tiles from the current index to the new index to the left

			// Mirror of the left move. Example: [A,B,C,D] moving A to 2 gives [B,C,A,D]. An empty
			// target slot needs no shift.
			int caret = newIndex;
			while (caret > currentIndex && tiles.get(caret) != null) {
				caret--;
			}

			while (caret < newIndex) {
				tiles.set(caret, tiles.get(caret + 1));
				caret++;
			}

			tiles.set(newIndex, tile); // Set tile in the new position
		}
	}

	/** @return the max capacity of the rack */
	public final int getCapacity() {
		return tiles.size();
	}

	/** @return number of tiles in the rack */
	public final int getTileCount() {

		int capacity = 0;

		for (Tile tile : tiles) {
			capacity += (tile == null) ? 0 : 1;
		}

		return capacity;
	}

	/** @return the total value of all tiles in the rack */
	public final int getTotalValue() {

		int value = 0;

		for (Tile tile : tiles) {
			// Sums getQuantity(), the same per-tile figure Word.getScore uses as letter points.
			value += (tile == null) ? 0 : tile.getQuantity();
		}

		return value;
	}

	/** Shuffles the rack */
	public final void shuffle() {

		// Shuffling scatters the nulls; compact() moves them back to the end so tiles fill the
		// leading slots.
		Collections.shuffle(tiles);
		compact();
	}

	/** @return string representation */
	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder("TILE RACK: ");

		boolean firstTime = true;
		for (Tile tile : tiles) {
			if (!firstTime) {
				sb.append(",");
			}

			if (tile == null) {
				sb.append("NOTHING");
			} else {
				sb.append(tile.toString());
			}

			firstTime = false;
		}

		return sb.toString();
	}

	/** Eliminates any empty spaces in the rack, that is to say moves all empty slots to the end of the rack. This can
	 * be expensive - use with care */
	public final void compact() {

		// remove(Object) drops one null per call and returns false once none remain; the loop
		// below pads back to MAX_TILES.
		while (tiles.remove(null)) {
			continue;
		}

		for (int i = tiles.size(); i < MAX_TILES; i++) {
			tiles.add(null);
		}
	}

	/** Finds all possible permutation/combination of tiles from the tile rack. For example, if a rack contains A,B,C
	 * then the List<Tile> AB is present.
	 * @return a list of combinations of all possible sub-permutations */
	public final List<List<Tile>> getCombinations(int depth) {

		// Shadows the field and holds only non-empty tiles, so the generated indices refer to this
		// compacted list.
		List<Tile> tiles = getTiles();
		List<List<Tile>> result = null;

		// A depth larger than the tile count yields an empty list rather than null.
		if (tiles.size() < depth) {
			return new ArrayList<List<Tile>>();
		}

		result = new ArrayList<List<Tile>>();

		// Original tile indecies in the first pass of combinations
		Combinations combinationsIndexIterator = new Combinations(tiles.size(), depth);

		while (combinationsIndexIterator.hasNext()) {

			int[] currentIndicies = combinationsIndexIterator.next();

			// Create sub-tile lists from original tile list that can be permutated by a second pass
			List<Tile> subTiles = new ArrayList<Tile>();
			for (int j = 0; j < currentIndicies.length; j++) {
				subTiles.add(tiles.get(currentIndicies[j]));
			}

			// At this point, subTiles always has length Depth so the type of combination is n choose k

			// The combination tuples from the first pass are used in a second pass to get all permutations of the given
			// combination

			Permutations permutationsIterator = new Permutations(subTiles.size());

			while (permutationsIterator.hasNext()) {

				int[] permutationTuple = permutationsIterator.next();

				// Ignore partial permutations
				if (permutationTuple.length != currentIndicies.length) {
					continue;
				}

				List<Tile> permutation = new ArrayList<Tile>();

				// Add the tiles in the current order
				for (int k = 0; k < permutationTuple.length; k++) {
					permutation.add(subTiles.get(permutationTuple[k]));
				}

				result.add(permutation);
			}
		}

		return result;
	}
}
