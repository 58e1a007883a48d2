package com.meldelix.wfframework.ui.settings;

/**
 * Subclasses this with an appropriate {@link android.view.View View} (based upon the user-specific data) to use it.
 * This class is not a {@link android.view.View View} itself.
 */
public abstract class SettingsItem {
	private ItemType type = ItemType.Data;
	private int labelResId = 0;

	/**
	 * The constructor is package-private, so only classes in this package can subclass. The label
	 * id is the layout the adapter inflates for the row.
	 */
	SettingsItem(final ItemType settingsType, final int labelId) {
		type = settingsType;
		labelResId = labelId;
	}

	public final ItemType getType() {
		return type;
	}

	public final int getLabelResId() {
		return labelResId;
	}
}
