/*
 * Single-constant enum naming a no-network settings error.
 */
package com.meldelix.wfframework.ui.settings;

enum SettingsError {
	NoNetwork;
}
