/*
 * Callback interface receiving one Bean per visit call.
 */
package com.torrevio.core.beans.config;

public interface BeanVisitor {
	void visit(Bean bean);
}
