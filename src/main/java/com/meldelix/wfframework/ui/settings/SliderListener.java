package com.meldelix.wfframework.ui.settings;

/**
 * Defines an interface for an activity to listen for value changes.
 */
public interface SliderListener {
	/**
	 * Takes no arguments, so the slider's identity and progress are not passed.
	 */
	void onSliderChanged();
}
