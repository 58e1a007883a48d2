/*
 * Mutable row record that pairs a list position and a user id with a checked flag, which starts
 * true, and a modified flag, which starts false.
 */
package com.meldelix.wfframework.ui.gameslist;

final class LapsedUserItem {
	public int position;
	public long userId;
	public boolean isChecked;
	public boolean hasModified;
	
	final LapsedUserView owner;
	
	public LapsedUserItem(LapsedUserView owner, int position, long userId) {
		this.owner = owner;
		this.isChecked = true;
		this.hasModified = false;
		this.position = position;
		this.userId = userId;
	}
	
	@Override
	public final String toString() {
		// Produces, for example, [Position=2, UserID=7, IsChecked=true, HasModified=false], with
		// the four fields in that order.
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");

		buffer.append("Position=")
			  .append(position)
			  .append(", ");
		
		buffer.append("UserID=")
		      .append(userId)
		      .append(", ");

		buffer.append("IsChecked=")
		      .append(isChecked)
		      .append(", ");
		
		buffer.append("HasModified=")
		      .append(hasModified);

		buffer.append("]");
		
		return buffer.toString();
	}
}
