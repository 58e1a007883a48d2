/*
 * Dialog registrar that can also be asked to refresh itself.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SettingsRefreshable extends DialogRegistrar {
	void refresh();
}
