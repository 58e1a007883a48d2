/*
 * Setting row kinds; SettingsAdapter uses each ordinal as a view type, reserving values().length
 * for header rows.
 */
package com.meldelix.wfframework.ui.settings;

public enum ItemType {
	Slider,
	Toggle,
	Data,
	Spinner,
}
