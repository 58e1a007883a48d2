/*
 * Contract for a named configuration argument with a string value, a description and the Bean it
 * belongs to.
 */
package com.torrevio.core.beans.config;

public interface Argument {
	String getName();
	void setName(String name);
	
	String getValue();
	void setValue(String value);
	
	String getDescription();
	void setDescription(String description);
	
	Bean getBean();
	void setBean(Bean bean);
}
