/*
 * Works like WordsGameFragment$4 on success and reapplies the theme. On error it closes the
 * setting-theme dialog and also refreshes the game view.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class WordsGameFragment$5 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$5(WordsGameFragment wordsgamefragment) {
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
        fragment.gameView.refresh();
    }
}
