package com.meldelix.wfframework.ui.settings;

/**
 * Listens for specific results of configuration actions. For example, when something happens to a
 * {@link android.widget.CompoundButton CompoundButton} View.
 */
public interface SettingsActionListener {
	/**
	 * Called when the state of a toggle changes.
	 */
	void onToggleChanged(final boolean toggled, final int sectionId);

	/**
	 * Called when the finish/save button is pressed so the original values can be saved.
	 */
	void onSaveOrClose();

	/**
	 * Called when a spinner selection changes.
	 */
	void onSpinnerChanged(final int position, final int sectionId);
}
