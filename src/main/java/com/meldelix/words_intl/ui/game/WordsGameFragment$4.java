/*
 * Callback for a theme change. Success reapplies the theme through the static applyTheme. Error
 * only closes the setting-theme dialog and leaves the view untouched.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class WordsGameFragment$4 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$4(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        WordsGameFragment.applyTheme(fragment);
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        fragment.dismissDialog(GameDialogType.SettingTheme.getTypeId());
    }
}
