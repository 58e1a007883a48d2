/*
 * Callback that ends a theme change. Both outcomes close the setting-theme dialog and then post a
 * submit button refresh. Success reattaches the game view's surface first, while error refreshes
 * the view instead.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class WordsGameFragment$6 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$6(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        fragment.dismissDialog(GameDialogType.SettingTheme.getTypeId());
        fragment.gameView.reattachSurface();
        scheduleRefresh();
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        fragment.dismissDialog(GameDialogType.SettingTheme.getTypeId());
        fragment.gameView.refresh();
        scheduleRefresh();
    }

    /**
     * The refresh is posted rather than called, so it runs from the game view's queue after this
     * callback has returned.
     */
    private void scheduleRefresh() {
        fragment.gameView.post(new WordsGameFragment$6$1(this));
    }
}
