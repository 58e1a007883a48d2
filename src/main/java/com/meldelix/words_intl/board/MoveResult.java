package com.meldelix.words_intl.board;

import java.util.List;

/** Represents the result of a move by providing multiple information regarding validation */
public final class MoveResult {

	/** Constructor
	 * @param status
	 * @param validWords
	 * @param invalidWords
	 * @param points */
	public MoveResult(ValidationStatus status, 
			List<Word> validWords, List<Word> invalidWords, int points) {
		
		// Lists are stored as given; either may be null, and toString skips null lists.
		this.status = status;
		this.validWords = validWords;
		this.invalidWords = invalidWords;
		// Points are supplied by the caller, not computed from the words here.
		this.points = points;
	}

	/** @return the validation status */
	public final ValidationStatus getStatus() {
		return status;
	}

	/** @return valid words constructed on the board, or null */
	public final List<Word> getValidWords() {
		return validWords;
	}

	/** @return invalid words constructed on the board (invalid placement), or null */
	public final List<Word> getInvalidWords() {
		return invalidWords;
	}

	/** @return points associated to the move */
	public final int getPoints() {
		return points;
	}

	/** @return string representation */
	@Override
	public final String toString() {
		
		StringBuilder sb = new StringBuilder();

		// No separator follows the status name, so output reads like "ValidPoints: 12".
		sb.append(status.name());
		sb.append("Points: ").append(points);
		
		if (validWords != null) {
			sb.append("\nValid Words: ").append(validWords.toString());		
		}
		
		if (invalidWords != null) {
			sb.append("\nInvalid Words: ").append(invalidWords.toString());
		}

		return sb.toString();
	}

	/** A validations status */
	private ValidationStatus status;

	/** List of valid words formed by the move */
	private List<Word> validWords;
	
	/** List of invalid (placement) words that are formed by the move */
	private List<Word> invalidWords;

	/** Amount of points associated with the move */
	private int points;
}
