/*
 * Captures a list of ranked items with a count and the time the snapshot was taken. The list is
 * stored as given.
 */
package com.meldelix.wfframework.model;

import java.util.Date;
import java.util.List;

public final class Snapshot {
	private final List<RankedItem> items;
	private final int count;
	private Date timestamp;

	public Snapshot(List<RankedItem> items, int count, Date timestamp) {
		this.items = items;
		this.count = count;
		this.timestamp = timestamp;
	}

	public final List<RankedItem> getItems() {
		return this.items;
	}

	public final Date getTimestamp() {
		return timestamp;
	}
}
