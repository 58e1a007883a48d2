/*
 * Plain Argument implementation in which each accessor reads or writes one field directly, with no
 * checks or conversion.
 */
package com.torrevio.core.beans.config;

public final class SimpleArgument implements Argument {
	private String name;
	private String description;
	private String value;
	
	/**
	 * Back-reference to the owning Bean; null until setBean is called, and setting it does not add
	 * this argument to the bean's own collections.
	 */
	private Bean bean;
	
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final void setName(final String name) {
		this.name = name;
	}

	@Override
	public final String getValue() {
		return value;
	}

	@Override
	public final void setValue(final String value) {
		this.value = value;
	}
	
	@Override
	public final Bean getBean() {
		return bean;
	}

	@Override
	public final void setBean(final Bean bean) {
		this.bean = bean;
	}

	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final void setDescription(final String description) {
		this.description = description;
	}
}
