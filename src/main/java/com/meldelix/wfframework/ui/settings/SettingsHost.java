/*
 * Dialog registrar that SettingsFragment2 casts its host to and, when not null, calls
 * onSettingsClosed on.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SettingsHost extends DialogRegistrar {
	void onSettingsClosed();
}
