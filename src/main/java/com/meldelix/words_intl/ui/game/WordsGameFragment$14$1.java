/*
 * Thread whose only work is to post WordsGameFragment$14$1$1 to its parent's handler, so
 * onGameCompleted runs on that handler.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$14$1 extends Thread {
    final WordsGameFragment$14 parent;

    WordsGameFragment$14$1(WordsGameFragment$14 wordsgamefragment$14) {
        super();
        parent = wordsgamefragment$14;
    }

    @Override
    public final void run() {
        parent.handler.post(new WordsGameFragment$14$1$1(this));
    }
}
