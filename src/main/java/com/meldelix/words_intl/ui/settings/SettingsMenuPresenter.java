package com.meldelix.words_intl.ui.settings;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Host of the settings fragment. closeScreen is called to leave the screen.
 */
public interface SettingsMenuPresenter extends DialogRegistrar {
    void closeScreen();
    void bindFragment(WordsSettingsMenuFragment fragment);
}
