package com.meldelix.wfframework.ui.settings;

/**
 * Defines methods to be implemented by a class that wants to expose data for the {@link OptionsMenuView OptionsMenuView} to show.
 */
public interface SettingsDataSource {
	/**
	 * Gets the number of {@link SettingsItem} objects in the {@link BaseAdapter}.
	 * @return The number of setting items to show.
	 */
	int getItemCount();

	/**
	 * Gets the {@link SettingsItem SettingsItem} at a position in the {@link SettingsAdapter SettingsAdapter}.
	 * @param position Index of the setting item.
	 * @return The {@link SettingsItem SettingsItem} at the position indicated.
	 */
	SettingsItem dialogTag(int position);

	/**
	 * Gets the text to show at the header of a section in the {@link BaseAdapter}
	 * @return A string to show at the header.
	 */
	String getHeaderTitle();

	/**
	 * Gets the state of the control
	 */
	boolean isChecked(int indexPath);

	/**
	 * Gets the text to show in the output of a spinner UI control.
	 */
	String[] getOptions(int indexPath);

	/**
	 * Gets the title text of a {@link SettingsItem SettingsItem}.
	 */
	String getItemTitle(int indexPath);

	/**
	 * Gets the selected index of the control.
	 */
	int getSelectedIndex(int indexPath);

	String getFooterText();

}
