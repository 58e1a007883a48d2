package com.meldelix.words_intl.board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Represents a move in the game with a move type. Moves may include a list of {@link PlacedTile}s, which are sorted
 * for word submissions. */
public final class Move {

	/** Move constructor. For {@link MoveType#WordSubmit} moves, {@link PlacedTile}s are sorted before construction is
	 * complete.
	 * @param moveType
	 * @param tiles */
	public Move(MoveType moveType, List<PlacedTile> tiles) {

		// A null tiles argument leaves the tiles field null; the contains and lookup methods allow
		// for that.
		this.type = moveType;

		if (tiles != null) {

			// Copied so sorting never reorders the caller's list, and later changes to that list
			// are not seen here.
			this.tiles = new ArrayList<PlacedTile>(tiles);

			if (moveType == MoveType.WordSubmit) {
				// Sorted by PlacedTile's natural order; other move types keep the given order.
				Collections.sort(this.tiles);
			}
		}
	}

	/** @return the tile list (in correct sorted order, if it's a {@link MoveType#WordSubmit} move) */
	public final List<PlacedTile> getTiles() {
		// The internal list, not a copy, and null when the move had no tiles.
		return tiles;
	}

	/** @return the type of this move */
	public final MoveType getType() {
		return type;
	}

	/** Checks if a tile with the given id is involved in this move.
	 * 
	 * @param pieceTypeId
	 * @return true if a tile with the id is involved in the move */
	public final boolean containsTileId(int pieceTypeId) {

		if (tiles != null) {
			Iterator<PlacedTile> iterator = tiles.iterator();
			while (iterator.hasNext()) {
				// Matches on getValue(); true at the first match.
				if (iterator.next().getValue() == pieceTypeId) {
					return true;
				}
			}

		}

		return false;
	}

	/** Checks if a tile is placed at a certain position.
	 * @param y
	 * @param x
	 * @return true if the tile is involved in the move */
	public final boolean containsTileAt(int y, int x) {

		if (tiles != null) {

			for (PlacedTile tile : tiles) {
				if (tile.getRow() == y && tile.getColumn() == x) {
					return true;
				}
			}

		}

		return false;
	}

	/** Finds a tile at a given position within the move
	 * @param y
	 * @param x
	 * @return the tile at a given position within the move or null */
	public final PlacedTile getTileAt(int y, int x) {

		if (tiles != null) {

			for (PlacedTile tile : tiles) {
				if (tile.getRow() == y && tile.getColumn() == x) {
					return tile;
				}
			}
		}

		return null;
	}

	/** @return {@link Move} string representation */
	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder();

		switch (type) {
			case DeclineInvite:
				sb.append("DECLINE INVITE");
				break;
			case SwapTiles:
				sb.append("SWAP:");
				for (PlacedTile t : tiles) {
					sb.append(t.toString()).append("|");
				}
				break;
			case WordSubmit:
				sb.append("SUBMIT:");
				for (PlacedTile t : tiles) {
					sb.append(t.toString()).append("|");
				}
				break;
			case GameOver:
				sb.append("GAME OVER");
				break;
			case Resign:
				sb.append("RESIGN");
				break;
			case SkipTurn:
				sb.append("SKIP TURN");
				break;
			// Types not listed produce an empty string.
			default:
				break;
		}

		return sb.toString();
	}

	/** Move type for this move */
	private MoveType type;

	/** Tiles involved in the move, sorted for {@link MoveType#WordSubmit} moves */
	private List<PlacedTile> tiles;
}
