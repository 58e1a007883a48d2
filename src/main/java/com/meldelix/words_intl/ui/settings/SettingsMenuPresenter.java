package com.meldelix.words_intl.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Host of the settings fragment. finish2 is called to leave the screen.
 */
public interface SettingsMenuPresenter extends DialogRegistrar {
    void finish2();
    void bindFragment(WordsSettingsMenuFragment fragment);
}
