/*
 * Holds one ranked entry with an ID, a position index, a rank, a score, a label and optional
 * string properties. Only the label can change after construction.
 */
package com.meldelix.wfframework.model;

import java.util.Map;

public final class RankedItem extends Entity {
	private long id;
	private int index;
	private int rank;
	private Map<String, String> properties;
	private String label;
	private double score;

	public RankedItem() {
	}

	/**
	 * The value argument is stored as the score. Properties stay null; only the constructor taking
	 * a primary key also takes them.
	 */
	public RankedItem(long id, int index, int rank, double value, String label) {
		this.id = id;
		this.score = value;
		this.index = index;
		this.properties = null;
		this.label = label;
		this.rank = rank;
	}

	public RankedItem(int primaryKey, long id, int index, int rank, double value, String label, Map<String, String> properties) {
		super(primaryKey);

		this.id = id;
		this.score = value;
		this.index = index;
		this.properties = properties;
		this.label = label;
		this.rank = rank;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final long getId() {
		return this.id;
	}

	public final int getIndex() {
		return this.index;
	}

	public final int getRank() {
		return this.rank;
	}

	public final Map<String, String> getProperties() {
		return this.properties;
	}

	public final double getScore() {
		return this.score;
	}

	/**
	 * Two items are equal when their ID, score and rank match and their labels match ignoring
	 * case; index and properties are not compared. For example, items differing only in "Top"
	 * versus "TOP" and in index are equal.
	 */
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (!(other instanceof RankedItem)) {
			return false;
		}

		RankedItem otherRankedItem = (RankedItem) other;

		return (this.id == otherRankedItem.id) && (this.label.equalsIgnoreCase(otherRankedItem.label)) &&
			(this.score == otherRankedItem.score) && (this.rank == otherRankedItem.rank);
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}
}
