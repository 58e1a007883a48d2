/*
 * A single resource key for the group cell background, usable with ResourceValues.
 */
package com.meldelix.wfframework;

public enum GroupCellKey implements ResourceKey 
{
	GroupCellBackground
}
