/*
 * Fixed set of scope values a Bean accepts through setScope.
 */
package com.torrevio.core.beans.config;

public enum BeanScope {
	NONE, OBJECT, MAP, PROPERTIES;
}
