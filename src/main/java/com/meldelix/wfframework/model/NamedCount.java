/*
 * Pairs an immutable name with a count, and can be restored with a primary key.
 */
package com.meldelix.wfframework.model;

public final class NamedCount extends Entity {
	private final String name;
	private final int count;

	public NamedCount(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public NamedCount(int primaryKey, String name, int count) {
		super(primaryKey);
		this.name = name;
		this.count = count;
	}

	public final String getName() {
		return this.name;
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * For example, name "tiles" with count 3 gives <com.meldelix.wfframework.model.NamedCount:
	 * tiles (3)>.
	 */
	@Override
	public final String toString() {
		return String.format("<%s: %s (%d)>", this.getClass().getName(), this.name, this.count);
	}
}
