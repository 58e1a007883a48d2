/*
 * Holds one create-games list row: a type, title and description string resource ids, and an icon
 * key. The no-argument constructor gives type 1, zero ids and no icon; only the type can change
 * after construction, and GameListAdapter tells rows apart by comparing cell instances, not these
 * fields.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ResourceKey;

/**
 * A row of the create-games list.
 */
public final class GameListCell
{
	// fields
	private int type;
	private int titleResId;
	private int descriptionResId;
	private ResourceKey icon;
	
	public GameListCell()
	{
		this(1, 0, 0, null);
	}

	public GameListCell(int type, int titleResId, int descriptionResId, ResourceKey icon)
	{
		this.type = type;
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.icon = icon;
	}

	public final int getType()
	{
		return type;
	}
	public final void setType(int type)
	{
		this.type = type;
	}
	public final int getTitleResId()
	{
		return titleResId;
	}

	public final int getDescriptionResId()
	{
		return descriptionResId;
	}
	public final ResourceKey getIcon()
	{
		return icon;
	}
}
