package com.meldelix.wfframework.ui.settings;

/**
 * Defines an interface for an activity to listen for boolean changes,
 * typically implemented as a toggle or checkbox in a menu.
 *
 */
public interface ToggleListener {
	/**
	 * Called when the toggle state is changed in a {@link android.widget.CompoundButton CompoundButton}
	 * @param toggleOn If the button is toggled on or not.
	 */
	void onToggled(boolean toggleOn, int sectionId);
}
