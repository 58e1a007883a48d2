/*
 * Options settings page in which each position indexes SettingsItem.values(). For each position it
 * supplies a handler, a title, spinner choices, a selected index or a toggle state, reading from
 * and writing to the account. Background notifications is a spinner bound to the backoff level,
 * while Sounds and Vibration are toggles bound to the pending and enabled flags. The item count
 * depends on push availability, which is checked once and cached.
 */
package com.meldelix.words_intl.ui.settings;

import com.meldelix.wfframework.c2dm.C2dmSupport;
import com.meldelix.wfframework.ui.settings.SettingsFragment2;
import com.meldelix.words_intl.R;

public class WordsOptionsMenuFragment extends SettingsFragment2
{
    /**
     * Cached push availability; meaningful only once pushChecked is true.
     */
    private boolean pushEnabled;
    private boolean pushChecked;
    
    public WordsOptionsMenuFragment()
    {
        super();
    }
    
    @Override
    public final int getItemCount()
    {
        // Read once on first use and fixed for the fragment's life.
        if(!pushChecked)
        {
            pushEnabled = (new C2dmSupport(getSafeContext())).isAvailable();
            pushChecked = true;
        }
        // Two items when push is available, otherwise three; without push, positions 0 to 2 are
        // listed.
        return pushEnabled ? 2 : 3;
    }

    @Override
    public final com.meldelix.wfframework.ui.settings.SettingsItem dialogTag(final int position)
    {
        // Positions at or past the enum's size return null rather than throwing.
        return position < SettingsItem.values().length ? SettingsItem.values()[position].getHandler() : null;
    }

    @Override
    public final String getItemTitle(int position)
    {
        // Same bound check; an out-of-range position gets an empty title.
        return position < SettingsItem.values().length ? getStringResource(SettingsItem.values()[position].getTitleResId()) : "";
    }

    @Override
    public final String getHeaderTitle()
    {
        return getStringResource(R.string.txt_settings_title_options);
    }

    @Override
    public final String[] getOptions(int position)
    {
        // Only the background notifications position has choices and all others get an empty
        // array; position must be below the enum's size, as there is no bound check here.
        return SettingsItem.BackgroundNotifications == SettingsItem.values()[position] ? 
                getResources().getStringArray(R.array.notification_option_titles) :
                    new String[0];
    }

    @Override
    public final int getSelectedIndex(int position)
    {
        // The backoff level serves as the spinner's selected index, and -1 means no selection for
        // every other position.
        return position == SettingsItem.BackgroundNotifications.ordinal() ? getAccount().getBackoffLevel() : -1;
    }

    @Override
    public final boolean isChecked(int position)
    {
        // Any position other than Sounds or Vibration reports unchecked.
        return position == SettingsItem.Sounds.ordinal() ? getAccount().isPending() :
            position == SettingsItem.Vibration.ordinal() ? getAccount().isEnabled() :
                false;
    }

    @Override
    public final void onToggleChanged(boolean checked, int position)
    {
        // Mirrors isChecked: Sounds writes pending, Vibration writes enabled, and other positions
        // are ignored.
        if(position == SettingsItem.Sounds.ordinal())
            getAccount().setPending(checked);
        else if(position == SettingsItem.Vibration.ordinal())
            getAccount().setEnabled(checked);
    }

    @Override
    public final void onSpinnerChanged(int value, int position)
    {
        // The chosen spinner index is stored directly as the backoff level.
        if(SettingsItem.BackgroundNotifications == SettingsItem.values()[position]) 
            getAccount().setBackoffLevel(value);
    }

    @Override
    public final String getFooterText()
    {
        return getSafeContext().getString(R.string.btn_save_and_close);
    }
}
