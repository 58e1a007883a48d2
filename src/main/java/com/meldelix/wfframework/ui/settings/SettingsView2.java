/*
 * Dialog registrar with commands to show saving, progress, loading or error feedback, and to hide
 * progress.
 */
package com.meldelix.wfframework.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SettingsView2 extends DialogRegistrar {
	void showSaving();
	void showProgress();
	void showLoading();
	void showError();
	void hideProgress();
}
