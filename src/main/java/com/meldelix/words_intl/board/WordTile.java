/*
 * Records one tile of a formed word: its tile id, board position, whether its square's premium
 * counts toward scoring, and the letter chosen when it is a blank; Word reads these to build text
 * and score.
 */
package com.meldelix.words_intl.board;

public final class WordTile {

	/** {@link Tile} tileId*/ 
	private int tileId;
	
	/** If bonus is applied */
	private boolean bonusApplied;
	
	/** Blank id (Blank letter) */
	private String blankLetter;
	
	/** Position on board */
	private int row, column;

	public WordTile(int tileId, int row, int column, boolean bonusApplied, String blankLetter) {
		this.tileId = tileId;
		this.column = column;
		this.row = row;
		this.bonusApplied = bonusApplied;
		this.blankLetter = blankLetter;
	}

	public final int getTileId() {
		return tileId;
	}
	
	public final boolean isBonusApplied() {
		return bonusApplied;
	}

	public final String getBlankLetter() {
		return blankLetter;
	}

	public final int getRow() {
		return row;
	}
	
	public final int getColumn() {
		return column;
	}

	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder();
		
		sb.append(tileId);
		
		// A tile id 5 without bonus and blank letter "E" prints as "5[NOBONUS]-E"; a plain bonus
		// tile prints only its id.
		if (!bonusApplied) {
			sb.append("[NOBONUS]");
		}

		if (blankLetter != null) {
			sb.append("-").append(blankLetter);
		}

		return sb.toString();
	}
}
