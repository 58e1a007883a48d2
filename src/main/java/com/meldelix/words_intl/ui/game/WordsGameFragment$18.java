/*
 * Callback that does nothing on success or on error, so any request given it ends with no effect
 * on the fragment.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class WordsGameFragment$18 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$18(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
    }
}
