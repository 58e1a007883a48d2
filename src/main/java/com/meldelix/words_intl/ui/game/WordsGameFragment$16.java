/*
 * Callback for a nudge request. Success and error both close the progress dialog. An error also
 * logs its message, with "Error during nudge" as the tag and s as the logged text.
 */
package com.meldelix.words_intl.ui.game;

import android.util.Log;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$16 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$16(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        fragment.dismissDialog(GameDialogType.Progress.ordinal());
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        fragment.dismissDialog(GameDialogType.Progress.ordinal());
        Log.e("Error during nudge", s);
    }
}
