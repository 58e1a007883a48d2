/*
 * Single-constant enum whose ordinal SettingsFragment2 uses as the save-or-close dialog tag.
 */
package com.meldelix.wfframework.ui.settings;

public enum DialogAction {
	SaveOrClose,
}
