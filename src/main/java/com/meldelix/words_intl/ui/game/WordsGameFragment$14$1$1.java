/*
 * Last step of the WordsGameFragment$14 chain: runs on the captured handler and calls
 * onGameCompleted.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$14$1$1 implements Runnable {
    final WordsGameFragment$14$1 parent;

    WordsGameFragment$14$1$1(WordsGameFragment$14$1 thread) {
        super();
        parent = thread;
    }

    @Override
    public final void run() {
        parent.parent.fragment.onGameCompleted();
    }
}
