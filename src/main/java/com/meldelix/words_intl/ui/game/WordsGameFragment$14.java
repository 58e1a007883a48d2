/*
 * Runnable that starts WordsGameFragment$14$1 only when a current game exists and is not in the
 * Matchmaking display state. That thread posts onGameCompleted back to the handler given here. In
 * every other case nothing happens.
 */
package com.meldelix.words_intl.ui.game;

import android.os.Handler;

import com.meldelix.wfframework.model.DisplayState;

final class WordsGameFragment$14 implements Runnable {
    final WordsGameFragment fragment;
    final Handler handler;

    WordsGameFragment$14(WordsGameFragment wordsgamefragment, Handler handler1) {
        super();
        fragment = wordsgamefragment;
        handler = handler1;
    }

    @Override
    public final void run() {
        if (WordsGameFragment.getGame() != null
                && WordsGameFragment.getGame().getState() != DisplayState.Matchmaking) {
            (new WordsGameFragment$14$1(this)).start();
        }
    }
}
