/*
 * Mutable configuration argument that stores a name, a value, a type string, a description, the
 * Bean that owns it and an arbitrary data object, exposing them through Argument and extra
 * accessors.
 */
package com.torrevio.core.beans.config;

public final class Arg implements Argument {
	private Integer index;
	private String name;
	private String value;
	private String type;
	
	private String description;

	private Bean bean;
	private Object data;
	
	@Override
	public final String toString() {
		// Null fields print as the text null, since String.format renders a null argument that
		// way; index, description, bean and data are left out.
		return String.format("Arg: %s %s %s", name, value, type);
	}
	
	public final void setIndex(final Integer index) {
		this.index = index;
	}
	
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final void setName(final String name) {
		this.name = name;
	}
	
	public final String getValue2() {
		return value;
	}
	
	public final void setValue2(final String value) {
		this.value = value;
	}

	@Override
	public final String getValue() {
		return type;
	}
	
	@Override
	public final void setValue(final String type) {
		this.type = type;
	}

	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final void setDescription(final String description) {
		this.description = description;
	}
	
	public final Object getData() {
		return data;
	}
	
	public final void setData(final Object data) {
		this.data = data;
	}

	@Override
	public final Bean getBean() {
		return bean;
	}
	
	@Override
	public final void setBean(final Bean bean) {
		this.bean = bean;
	}
}
