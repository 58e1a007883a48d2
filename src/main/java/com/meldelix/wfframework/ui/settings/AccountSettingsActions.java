package com.meldelix.wfframework.ui.settings;

/**
 * Interface for the user actions available when viewing your account settings.
 *
 */

public interface AccountSettingsActions
{
    /**
     * UserAccountSettingsView calls these from its logout and save buttons, once a listener is
     * set.
     */
    void onLogoutRequested();
    void onSaveRequested();
}
