/*
 * Mutable description of one configured bean: naming fields, display text, attributes, scope,
 * argument collections, the built value with its class, and path, format and tag strings. Alias
 * and label have setters only and are read just by toString and getDisplayName.
 */
package com.torrevio.core.beans.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Bean {
	private String alias;
	private String label;
	private String kind;
	
	private String title;
	private String summary;
	private Boolean enabled;
	
	private String key;
	private Map<String, String> attributes;
	
	private BeanScope scope;
	/**
	 * Items is null until setItems is called, unlike arguments below, and the collection is stored
	 * and returned as given.
	 */
	private Collection<Argument> items;
	
	private Object value;
	private Class<?> valueType;
	
	private String path;
	private String format;
	private String tag;

	/**
	 * Arguments starts as an empty list and has no setter; getArguments returns this same list, so
	 * callers add arguments by mutating it.
	 */
	private List<Arg> arguments = new ArrayList<Arg>();
	
	@Override
	public String toString() {
		return String.format("Bean: %s %s %s", alias, label, kind);
	}
	
	public final void setAlias(final String alias) {
		this.alias = alias;
	}
	
	public final void setLabel(final String label) {
		this.label = label;
	}
	
	public final String getKind() {
		return kind;
	}
	
	public final void setKind(final String kind) {
		this.kind = kind;
	}
	
	public final void setTitle(final String title) {
		this.title = title;
	}
	
	public final void setSummary(final String summary) {
		this.summary = summary;
	}
	
	public final void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}
	
	public final String getKey() {
		return key;
	}
	
	public final void setKey(final String key) {
		this.key = key;
	}
	
	public final Map<String, String> getAttributes() {
		return attributes;
	}
	
	public final void setAttributes(final Map<String, String> attributes) {
		this.attributes = attributes;
	}
	
	public final void setScope(final BeanScope scope) {
		this.scope = scope;
	}
	
	
	public final Collection<Argument> getItems() {
		return items;
	}
	
	public final void setItems(final Collection<Argument> items) {
		this.items = items;
	}
	
	public final Object getValue() {
		return value;
	}
	
	public final void setValue(final Object value) {
		this.value = value;
	}
	
	public final Class<?> getValueType() {
		return valueType;
	}
	
	public final void setValueType(final Class<?> valueType) {
		this.valueType = valueType;
	}
	
	public final String getDisplayName() {
		// Prefers alias, then label; for example alias null and label "main" gives "main", and
		// both null gives null, which keeps a bean out of the name map in BeanRegistry.
		return alias != null ? alias : label != null ? label : null;
	}

	public final String getPath() {
		return path;
	}
	
	public final void setPath(final String path) {
		this.path = path;
	}

	public final String getFormat() {
		return format;
	}
	
	public final void setFormat(final String format) {
		this.format = format;
	}

	public final String getTag() {
		return tag;
	}
	
	public final void setTag(final String tag) {
		this.tag = tag;
	}

	public final List<Arg> getArguments() {
		return arguments;
	}
}
