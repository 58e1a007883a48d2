/*
 * Holds one move of a game: coordinates x1, x2, y1 and y2, a promoted value, text, a checksum and
 * optional custom properties. The three constructors cover a move built from server values, one
 * restored with a primary key, and a new move that has no ID yet. Special moves are encoded as
 * fixed x1 values tested by the is* checks. CHRONOLOGICAL orders moves by game and then by index.
 */
package com.meldelix.wfframework.model;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public final class Move extends Entity {
	private long id;
	private long gameId;
	private Date createdAt;
	private long userId;
	private int index;
	private int x1;
	private int x2;
	private int y1;
	private int y2;
	private int promoted;
	private String text;
	private int checksum;
	private Map<String,String> customProperties;

	/**
	 * Leaves the primary key at 0 and customProperties null.
	 */
	public Move(long id, long gameId, Date createdAt, long userId, int index, int x1, int x2, int y1,
		int y2, int promoted, String text, int checksum) {
		this.id = id;
		this.gameId = gameId;
		this.createdAt = createdAt;
		this.userId = userId;
		this.index = index;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.promoted = promoted;
		this.text = text;
		this.checksum = checksum;
	}

	public Move(int primaryKey, long id, long gameId, Date createdAt, long userId, int moveIndex,
		int x1, int x2, int y1, int y2, int promoted, String text, int checksum,
		Map<String, String> customProperties) {

		super(primaryKey);

		this.id = id;
		this.gameId = gameId;
		this.createdAt = createdAt;
		this.userId = userId;
		this.index = moveIndex;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.promoted = promoted;
		this.text = text;
		this.checksum = checksum;
		this.customProperties = customProperties;
	}

	// Intended for creating new moves that have no ID yet.
	public Move(long gameId, long userId, int index, int x1, int x2, int y1, int y2, int promoted,
		String text, int checksum, Map<String,String> customProperties) {

		// -1 is the marker isUnsaved looks for, and createdAt is the local time of construction.
		this.id = -1;
		this.gameId = gameId;
		this.createdAt = new Date();
		this.userId = userId;
		this.index = index;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.promoted = promoted;
		this.text = text;
		this.checksum = checksum;
		this.customProperties = customProperties;
	}

	public final long getId() {
		return this.id;
	}

	public final long getGameId() {
		return this.gameId;
	}

	public final Date getCreatedAt() {
		return this.createdAt;
	}

	public final long getUserId() {
		return this.userId;
	}

	public final int getIndex() {
		return this.index;
	}

	public final int getX1() {
		return this.x1;
	}

	public final int getX2() {
		return this.x2;
	}

	public final int getY1() {
		return this.y1;
	}

	public final int getY2() {
		return this.y2;
	}

	public final int getPromoted() {
		return this.promoted;
	}

	public final String getText() {
		return this.text;
	}

	public final int getChecksum() {
		return this.checksum;
	}

	public final Map<String,String> getCustomProperties() {
		return this.customProperties;
	}

	/**
	 * Returns the same id as getId.
	 */
	public final long getServerId() {
		return this.id;
	}

	/**
	 * Each of these checks compares x1 with its own fixed value, so a move matches at most one of
	 * them. isTerminalWon also requires x2 to equal 99.
	 */
	public final boolean isSkip() {
		return this.x1 == 96;
	}

	public final boolean isResign() {
		return this.x1 == 97;
	}

	public final boolean isTerminal() {
		return this.x1 == 99;
	}

	public final boolean isTerminalWon() {
		return this.isTerminal() && (this.x2 == 99);
	}

	public final boolean isMoveExpired() {
		return this.x1 == 100;
	}

	public final boolean isUnsaved() {
		// Only the exact -1 set for new moves counts, unlike Game.isUnsaved, which accepts any
		// negative ID.
		return this.id == -1L;
	}

	/**
	 * Orders by game ID and then by move index. For example, game 5 move 3 sorts before game 5
	 * move 7, and both sort after any move of game 4.
	 */
	public static final Comparator<Move> CHRONOLOGICAL = new Comparator<Move>() {
		@Override
		public int compare(Move move1, Move move2) {
			int value;

			// Explicit comparisons avoid the overflow that casting a difference of two long IDs to
			// int could cause.
			if (move1.getGameId() < move2.getGameId()) {
				value = -1;
			} else if (move1.getGameId() > move2.getGameId()) {
				value = 1;
			} else if (move1.getIndex() < move2.getIndex()) {
				value = -1;
			} else if (move1.getIndex() == move2.getIndex()) {
				value = 0;
			} else {
				value = 1;
			}

			return value;
		}
	};

	/**
	 * Lists the primary key and every field, one labeled line each.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("MOVE\n");
		builder.append("PK = ").append(this.getPrimaryKey()).append("\n");
		builder.append("ID = ").append(this.id).append("\n");
		builder.append("Created At = ").append(this.createdAt).append("\n");
		builder.append("Index = ").append(this.index).append("\n");
		builder.append("User Id = ").append(this.userId).append("\n");
		builder.append("Game Id = ").append(this.gameId).append("\n");
		builder.append("X1 = ").append(this.x1).append("\n");
		builder.append("X2 = ").append(this.x2).append("\n");
		builder.append("Y1 = ").append(this.y1).append("\n");
		builder.append("Y2 = ").append(this.y2).append("\n");
		builder.append("Promoted = ").append(this.promoted).append("\n");
		builder.append("Text = ").append(this.text).append("\n");
		builder.append("Checksum = ").append(this.checksum).append("\n");
		builder.append("Custom Properties = ").append(this.customProperties).append("\n");

		return builder.toString();
	}
}
