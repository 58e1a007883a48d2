/*
 * Callbacks from the language selector dialog: one when it attaches, one when a language is
 * picked.
 */
package com.meldelix.words_intl.ui.settings;

import com.meldelix.wfframework.ui.general.Language;

public interface LanguageSelectorListener {
    public void onLanguageSelectorAttached(WordsLanguageSelectorDialogFragment dialogFragment);
    public void onLanguageSelected(Language language);
}
