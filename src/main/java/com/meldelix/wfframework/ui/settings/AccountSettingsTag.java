package com.meldelix.wfframework.ui.settings;

/**
 * Marker interface.
 *
 */

public interface AccountSettingsTag
{
}
