/*
 * Bean subclass adding a single free-form string property named extra.
 */
package com.torrevio.core.beans.config;

public final class ExtendedBean extends Bean {
	private String extra;

	public final String getExtra() {
		return extra;
	}
	
	public final void setExtra(final String extra) {
		this.extra = extra;
	}
}
