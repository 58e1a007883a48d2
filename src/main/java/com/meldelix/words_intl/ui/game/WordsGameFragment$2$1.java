/*
 * Runnable posted by WordsGameFragment$2 that redraws the game view after an image has loaded.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$2$1 implements Runnable {
    final WordsGameFragment$2 parent;

    WordsGameFragment$2$1(WordsGameFragment$2 Gameview) {
        super();
        parent = Gameview;
    }

    @Override
    public final void run() {
        parent.fragment.gameView.refresh();
    }
}
