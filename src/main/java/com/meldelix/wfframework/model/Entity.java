package com.meldelix.wfframework.model;

public abstract class Entity {
	// Primary key for this object; 0 means it is not set yet.  It can only be set once
	// through calling setPrimaryKey().
	private int primaryKey;

	public Entity() {
	}

	/**
	 * No check is made here; passing 0 leaves the key settable later.
	 */
	public Entity(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Setting the same key again is allowed; only changing a non-zero key throws.
	 */
	public final void setPrimaryKey(int primaryKey) {
		// Ensure the primary key can only be set once (0 is the default and means not yet set).
		if ((this.primaryKey != 0) && (this.primaryKey != primaryKey)) {
			throw new IllegalArgumentException(String.format(
					"Primary Key (%d) is already set on this object.  It cannot be changed to %d.", this.primaryKey, primaryKey));
		}

		this.primaryKey = primaryKey;
	}

	public final int getPrimaryKey() {
		return primaryKey;
	}
}
