package com.meldelix.wfframework.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.MenuCellImages;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ViewIds2;
import com.meldelix.wfframework.ui.general.SectionHeader;
import com.meldelix.wfframework.ui.general.TabPosition;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * Adapter responsible for providing views at runtime that represent the data in {@link SettingsDataSource}.
 */
public final class SettingsAdapter extends BaseAdapter {
	/**
	 * Used to inflate row layouts and to build each spinner's ArrayAdapter.
	 */
	private final Context context;
	private SettingsDataSource dataSource;
	/**
	 * Must be set through setCallbacks before any toggle, slider or spinner event arrives, because
	 * the listeners below read it directly.
	 */
	SettingsCallbacks callbacks;

	/**
	 * Creates a SettingsAdapter and sets the {@link Context Context} reference.
	 * @param context android.content.Context to be set.
	 */
	public SettingsAdapter(final Context context) {
		this.context = context;
	}

	/**
	 * Set the {@link SettingsDataSource} for the {@link BaseAdapter}.
	 * @param dataSource Data for the rendered views.
	 */
	public final void setDataSource(final SettingsDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		int count = 0;

		// With no data source the list shows no rows.
		if (this.dataSource == null) {
			return count;

		} else {
			// Get the number of groups, and then all the options from each group
			final int numGroups = 1;
			// Example: a header title plus 3 items gives a count of 4, and 3 items with no title
			// give 3.
			for (int g = 0; g < numGroups; g++) {
				if (this.dataSource.getHeaderTitle() != null) {
					count++;
				}

				count += this.dataSource.getItemCount();
			}

			return count;
		}
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		// The id is just the position, so ids do not survive changes to the data.
		return position;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Every row reports itself disabled, so the list gives no row clicks or selection and only
		// the controls inside rows respond.
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Render a row from the list. If the {@link View View} for the row is null (no cached value) then the
	 * {@link SectionHeader SectionHeader} or the appropriate {@link SettingsItem SettingsItem}
	 * will be instantiated. If rendering a {@link SectionHeader SectionHeader}, the header title will be set
	 * by the {@link SettingsDataSource}. If rendering a {@link SettingsItem SettingsItem},
	 * the {@link SettingsItem SettingsItem} title will be set by the {@link SettingsDataSource}.
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// Find the view id for the item title, step seek bar and toggle button from the appropriate setting group
		if (isSettingRow(position)) {
			findSectionIndex(position);
			// The setting's type picks the layout. A recycled convertView is reused as is, which
			// works only because getItemViewType gives each type its own recycle pool.
			final SettingsItem settings = dataSource.dialogTag(toSettingIndex(position));

			if (convertView == null) {
				convertView = View.inflate(context, settings.getLabelResId(), null);
			}

			TextView title = (TextView)convertView.findViewById(ViewIds.settingTitle);
			if (title != null) {
				findSectionIndex(position);
				title.setText(dataSource.getItemTitle(toSettingIndex(position)));
			}

			/*
			 * Find the data for the control so we can determine the selected state|position, etc.
			 */
			switch (settings.getType()) {
				case Slider:
					// Get the seek bar view
					android.widget.SeekBar seekBar = (android.widget.SeekBar)convertView.findViewById(ViewIds.settingSeekBar);

					if (seekBar != null) {
						// Store the position in the view so we can get it back later on
						seekBar.setTag(ViewIds2.firstId, position);
						seekBar.setOnSeekBarChangeListener(seekBarListener);

						findSectionIndex(position);
						toSettingIndex(position);
						seekBar.setMax(0);
						findSectionIndex(position);
						toSettingIndex(position);
						seekBar.setProgress(0);
					}
					break;
				case Toggle:
					// Get the toggle button view
					CheckBox toggleButton = (CheckBox)convertView.findViewById(ViewIds.settingToggle);
					if (toggleButton != null) {
						toggleButton.setTag(ViewIds2.firstId, position);
						toggleButton.setOnCheckedChangeListener(toggleListener);
						findSectionIndex(position);
						toggleButton.setChecked(dataSource.isChecked(toSettingIndex(position)));
					}
					break;
				case Data:
					TextView textView = (TextView)convertView.findViewById(ViewIds.settingData);
					if (textView != null) {
						findSectionIndex(position);
						toSettingIndex(position);
						textView.setText(null);
					}
					break;
				case Spinner:
					Spinner spinner = (Spinner)convertView.findViewById(ViewIds.settingSpinner);
					if (spinner != null) {
						findSectionIndex(position);
						// A new ArrayAdapter is built on every bind from this setting's options.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, dataSource.getOptions(toSettingIndex(position)));
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setTag(ViewIds2.firstId, position);
						spinner.setAdapter(adapter);
						spinner.setTag(ViewIds2.firstId, position);
						spinner.setOnItemSelectedListener(spinnerListener);
						findSectionIndex(position);
						spinner.setSelection(dataSource.getSelectedIndex(toSettingIndex(position)));
					}
					break;
				default:
					break;
			}

			/*
			 * Determine if this row is the first or last position within it's group of rows so
			 * that we can render the appropriate "tap" image at the touch position (top/bottom).
			 */
			findSectionIndex(position);
			// With one item the row gets the only-tab image. Otherwise index 0 is first, the last
			// index is last and the rest are middle. Example: 3 items give first, middle, last.
			final int numItems = dataSource.getItemCount();
			if (numItems == 1) {
				// If there's only one item, use the only tab background
				setBackground(this.context, convertView, MenuCellImages.MenuCellBackground_OnlyLeftTab);

			} else if (toSettingIndex(position) == 0) {
				// Top item
				setBackground(this.context, convertView, MenuCellImages.MenuCellBackground_FirstLeftTab);

			} else if (toSettingIndex(position) == (numItems - 1)) {
				// Bottom item
				setBackground(this.context, convertView, MenuCellImages.MenuCellBackground_Last);

			} else {
				// Middle item
				setBackground(this.context, convertView, MenuCellImages.MenuCellBackground_Middle);
			}

		} else {
			// Header row
			if (convertView == null) {
				// Every header uses the same layout whatever the data.
				convertView = View.inflate(context, LayoutIds.sectionHeader, null);
			}

			SectionHeader header = (SectionHeader)convertView.findViewById(ViewIds.sectionHeader);
			if (header != null) {
				findSectionIndex(position);
				header.setSelectedTab(TabPosition.LeftTab);
				findSectionIndex(position);
				header.setTabTitles(dataSource.getHeaderTitle());
			}
		}

		return convertView;
	}

	/**
	 * Returns the number of {@link SettingsItem SettingsItem} items there are plus one header view item.
	 * Override when adding new item types to the list.
	 */
	@Override
	public final int getViewTypeCount() {
		// One view type per ItemType plus one for headers. The 4 ItemTypes give 5. This must stay
		// in step with getItemViewType.
		return ItemType.values().length + 1;
	}

	/**
	 * Get the ItemType from the {@link SettingsDataSource SettingsDataSource}. For a header row
	 * the value one past the last item type declared is returned, so the code that calls this must know this.
	 */
	@Override
	public final int getItemViewType(final int section) {
		if (isSettingRow(section)) {
			findSectionIndex(section);
			// The ordinal is the view type, so both methods stay consistent even if ItemType is
			// reordered.
			return dataSource.dialogTag(toSettingIndex(section)).getType().ordinal();

		} else {
			// A header takes the slot one past the last ordinal, which is 4. All returned values
			// must stay within 0..getViewTypeCount()-1.
			return ItemType.values().length;
		}
	}

	/**
	 * A position is a header only when it is a group's first slot and the data source has a header
	 * title. Example: with a header and 3 items, 0 is the header and 1 to 3 are settings.
	 */
	private boolean isSettingRow(int position) {
		// Find if the position represents a settings item as opposed to a header row
		int groupStart = 0;

		boolean isSetting = true;
		for (int s = 0; s <= 1; s++) {
			final boolean hasHeader = dataSource.getHeaderTitle() != null;

			if (groupStart == position) {
				// The first position of a group is its header, when it has one
				isSetting = !hasHeader;
				break;
			}

			// Skip to the first position of the next group
			groupStart += (hasHeader ? 1 : 0) + dataSource.getItemCount();
		}

		return isSetting;
	}

	/**
	 * Set the background image of the cell inside the row view.
	 * @param convertView Render view that will get the background image.
	 * @param image Background image to use.
	 */
	private void setBackground(Context context, View convertView, MenuCellImages image) {
		UiHelper.setBackgroundFromResource(context, convertView, ViewIds.cellBackground, image);
	}

	/**
	 * With a single group this returns 0 for every position.
	 */
	final public int findSectionIndex(int indexPath) {
		int sectionIndex = 0;
		int lastSeenPos = -1;

		for (int s = 0; s < 1; s++) {
			if (dataSource.getHeaderTitle() != null) {
				// Track the position of the header itself
				lastSeenPos++;
			}

			lastSeenPos += dataSource.getItemCount();

			if (lastSeenPos > indexPath) {
				return sectionIndex;
			}

			sectionIndex++;
		}

		return 0;
	}

	/**
	 * Turns an adapter position into the index the data source expects by subtracting any header.
	 * Example: with a header, position 2 becomes 1. Without one it stays 2.
	 */
	final public int toSettingIndex(int position) {
		int sectionIndex = findSectionIndex(position);
		int factor = 0;

		for (int s = 0; s <= sectionIndex; s++) {
			if (dataSource.getHeaderTitle() != null) {
				factor++;
			}
		}

		return position -= factor;
	}

	private final CompoundButton.OnCheckedChangeListener toggleListener  = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public final void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
			if (callbacks.getToggleListener() != null) {
				// The tag holds the row position
				Integer position = (Integer)toggleButton.getTag(ViewIds2.firstId);
				if (position != null) {
					ToggleListener callback = callbacks.getToggleListener();
					findSectionIndex(position);
					// The callback gets the setting index, not the adapter position.
					callback.onToggled(isChecked, toSettingIndex(position));
				}
			}
		}
	};

	// Delegate for when the seek bar has new data
	private final android.widget.SeekBar.OnSeekBarChangeListener seekBarListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
		/**
		 * Notify the slider callback when the seek bar has new data.
		 */
		@Override
		public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
			if (callbacks.getSliderListener() != null && seekBar != null) {
				// The tag holds the row position
				Integer position = (Integer)seekBar.getTag(ViewIds2.firstId);
				if (position != null) {
					final SliderListener callback = callbacks.getSliderListener();
					findSectionIndex(position);
					toSettingIndex(position);
					callback.onSliderChanged();
				}
			}
		}

		@Override
		public final void onStartTrackingTouch(android.widget.SeekBar seekBar) { }

		@Override
		public final void onStopTrackingTouch(android.widget.SeekBar seekBar) { }
	};

	private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (callbacks.getSpinnerListener() != null && parent != null) {
				final Integer position2 = (Integer)parent.getTag(ViewIds2.firstId);
				if (position2 != null) {
					final SpinnerListener callback = callbacks.getSpinnerListener();
					// The tag gives the setting index, while position here is the option chosen
					// inside the spinner.
					final int settingIndex = toSettingIndex(position2);
					findSectionIndex(position2);
					callback.onSpinnerSelected(settingIndex, position);
				}
			}
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
			if (callbacks.getSpinnerListener() != null && parent != null) {
				callbacks.getSpinnerListener();
			}
		}
	};

	public final void setCallbacks(final SettingsCallbacks callbacks) {
		this.callbacks = callbacks;
	}
}
