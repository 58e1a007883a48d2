/*
 * Contract of five no-argument void operations: start, onResume4, onPause4, save and logout.
 */
package com.meldelix.wfframework.ui.settings;

public interface SettingsPresenter {
	void start();

	void onResume4();

	void onPause4();

	void save();

	void logout();
}
