package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.NavIconImages;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.StringIds;

/**
 * Represents one of the options the user can navigate to from the main menu of the options activity.
 * Instances of this class hold data to assist {@link android.view.View View} rendering within {@link MenuAdapter MenuAdapter}.
 */
enum MenuItem {
	/**
	 * MenuAdapter maps no position to Customize or Store.
	 */
	Customize(StringIds.customizeTitle, StringIds.customizeDescription, NavIconImages.CustomizeIcon),
	Store(StringIds.storeTitle, StringIds.storeDescription, NavIconImages.StoreIcon),
	Options(StringIds.optionsTitle, StringIds.optionsDescription, NavIconImages.OptionsIcon),
	UserAccountSettings(StringIds.accountTitle, StringIds.accountDescription, NavIconImages.UserAccountIcon),
	Help(StringIds.helpTitle, StringIds.helpDescription, NavIconImages.HelpIcon);


	private int titleResId;
	/**
	 * Not final, because MenuAdapter may replace it at runtime.
	 */
	private int descriptionResId;
	private final ResourceKey iconResId;

	private MenuItem(final int titleResourceId, final int descriptionResourceId, final ResourceKey image) {
		titleResId = titleResourceId;
		descriptionResId = descriptionResourceId;
		iconResId = image;
	}

	public final int getTitleResId() {
		return titleResId;
	}

	public final int getDescriptionResId() {
		return descriptionResId;
	}

	/**
	 * This changes the shared enum constant, so every later reader sees the new id.
	 */
	public final void setDescriptionResId(int descriptionResId) {
		this.descriptionResId = descriptionResId;
	}

	public final ResourceKey getIcon() {
		return iconResId;
	}
}
