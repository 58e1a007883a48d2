/*
 * Extends LapsedUserDataSource without adding any methods, so it serves only as a named subtype.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface LapsedUserSource extends LapsedUserDataSource {

}
