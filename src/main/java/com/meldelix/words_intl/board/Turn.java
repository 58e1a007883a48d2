package com.meldelix.words_intl.board;

import java.util.List;

/** A turn holds the words formed by a move, the move itself and its score */
public final class Turn implements Comparable {

	/**
	 * Ordered and compared by score only; words and move play no part in equality or ordering.
	 */
	public Turn(List<Word> words, Move startingMove, int score){
		this.words = words;
		this.move = startingMove;
		this.score = score;
	}
	
	/** @return string representation */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();

		for (Word w : words) {
			stringBuilder.append(w.getWordText()).append(",");
		}

		stringBuilder.append(score);

		return stringBuilder.toString();
	}
	
	/** @see Object.hashCode() */
	@Override
	public final int hashCode() {
		// Hash uses only the score, matching equals, which treats equal scores as equal turns.
		final int prime = 851;
		
		return prime + score;
	}

	/** @see Object.equals(Object) */
	@Override
	public final boolean equals(Object other) {
		
		if (other instanceof Turn) {
			if (other == this) {
				return true;
			}
			
			return compareByScore((Turn)other) == 0;
		}
		
		return false;
	}

	/** @see Comparable#compareTo(Object) */
	@Override
	public final int compareTo(Object another) {
		// Casts without a check, so a non-Turn argument throws ClassCastException.
		return compareByScore((Turn)another);
	}

	/** Provides a comparison based on score - highest score comes first */
	private int compareByScore(Turn t) {
		// Descending: sorting a list of turns puts the highest score first.
		return (this.score > t.score) ? -1 : ((this.score < t.score) ? 1 : 0);
	}
	
	private List<Word> words;
	private Move move;
	private int score;
}
