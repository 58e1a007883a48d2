/*
 * Empty marker interface, the type that MenuAdapter.setListener accepts.
 */
package com.meldelix.wfframework.ui.settings;

public interface SettingsTag {
}
