/*
 * Dialog registrar that is also notified when a settings screen has closed.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SettingsScreenListener extends DialogRegistrar
{
    void onSettingsClosed2();
}
