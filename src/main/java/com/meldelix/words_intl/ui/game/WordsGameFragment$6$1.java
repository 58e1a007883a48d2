/*
 * Runnable posted by WordsGameFragment$6 that refreshes the submit button when the game view's
 * queue reaches it.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$6$1 implements Runnable {
    final WordsGameFragment$6 parent;

    WordsGameFragment$6$1(WordsGameFragment$6 gameview) {
        super();
        parent = gameview;
    }

    @Override
    public final void run() {
        parent.fragment.refreshSubmitButton();
    }
}
