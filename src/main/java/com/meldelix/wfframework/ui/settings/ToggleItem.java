/*
 * Settings item of type Toggle, which SettingsAdapter inflates from the toggleSetting layout.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.LayoutIds;

public final class ToggleItem extends SettingsItem {

	public ToggleItem() {
		super(ItemType.Toggle, LayoutIds.toggleSetting);
	}

}
