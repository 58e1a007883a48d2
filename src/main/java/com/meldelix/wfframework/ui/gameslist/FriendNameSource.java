/*
 * Subtype of NameListProvider that adds no methods of its own.
 */
package com.meldelix.wfframework.ui.gameslist;

public interface FriendNameSource extends NameListProvider {

}
