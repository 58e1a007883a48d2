/*
 * Callback through which a settings screen asks its owner to close it.
 */
package com.meldelix.wfframework.ui.settings;

public interface SettingsCloseListener
{
    void onCloseRequested();
}
