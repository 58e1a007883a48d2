package com.meldelix.wfframework.ui.settings;

/*
 * Defines callback for actions taken on the UI pieces of the options menu.
 */
public interface SettingsCallbacks {
	/**
	 * Any getter may return null, and the adapter then ignores that kind of event.
	 */
	SpinnerListener getSpinnerListener();
	ToggleListener getToggleListener();
	SliderListener getSliderListener();
}
