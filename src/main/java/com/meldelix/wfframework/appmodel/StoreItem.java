/*
 * Plain record for a store entry; index is fixed at construction, while the other fields are
 * public and mutable.
 */
package com.meldelix.wfframework.appmodel;

public final class StoreItem
{
	public final int index;
	public String title;
	public String subtitle;
	public String imageUrl;
	public long createdAt;
	public long updatedAt;
	public long expiresAt;

	public StoreItem(int paramInt)
	{
		this.index = paramInt;
	}
}
