/*
 * Settings item of type Spinner, which SettingsAdapter inflates from the spinnerSetting layout.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.LayoutIds;

public final class SpinnerItem extends SettingsItem {

	public SpinnerItem() {
		super(ItemType.Spinner, LayoutIds.spinnerSetting);
	}

}
