/*
 * Enumerates the settings rows, pairing each with the framework settings item that handles it and
 * the string resource id of its title.
 */
package com.meldelix.words_intl.ui.settings;

import com.meldelix.wfframework.ui.settings.SpinnerItem;
import com.meldelix.wfframework.ui.settings.ToggleItem;
import com.meldelix.words_intl.R;

enum SettingsItem {

    Sounds(new ToggleItem(), R.string.txt_sounds_title),
    Vibration(new ToggleItem(), R.string.txt_vibration_title),
    BackgroundNotifications(new SpinnerItem(), R.string.txt_background_notifications_title);

    /**
     * The enum shares its simple name with the framework type, so the framework one must be
     * written fully qualified; each handler is created once per constant and shared by every user
     * of that constant.
     */
    private final com.meldelix.wfframework.ui.settings.SettingsItem handler;
    private final int titleResId;

    SettingsItem(com.meldelix.wfframework.ui.settings.SettingsItem handler, int titleResId) {
        this.handler = handler;
        this.titleResId = titleResId;
    }

    public final com.meldelix.wfframework.ui.settings.SettingsItem getHandler() {
        return handler;
    }

    public final int getTitleResId() {
        return titleResId;
    }
}
