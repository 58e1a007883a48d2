/*
 * Callback that SettingsAdapter calls with the setting index first and the chosen spinner position
 * second.
 */
package com.meldelix.wfframework.ui.settings;

public interface SpinnerListener {
	public void onSpinnerSelected(int position, int index);
}
