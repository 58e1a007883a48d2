/*
 * Callback that drops the result, error code and message, and funnels both success and error into
 * one abstract onChange. It is bound to a WordsGameListFragment that subclasses act on.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

abstract class GameListEventAdapter implements Callback {
    final WordsGameListFragment fragment;

    /**
     * The byte argument is ignored; this constructor only delegates to the one-argument
     * constructor.
     */
    GameListEventAdapter(WordsGameListFragment wordsGameListFragment, byte unused) {
        this(wordsGameListFragment);
    }

    GameListEventAdapter(WordsGameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        onChange();
    }

    @Override
    public final void onError(ErrorCode code, String message) {
        onChange();
    }

    protected abstract void onChange();
}
