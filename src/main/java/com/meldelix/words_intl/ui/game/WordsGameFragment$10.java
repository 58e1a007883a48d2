package com.meldelix.words_intl.ui.game;

/**
 * Loads the board bitmap (gameView.resetBoard) on its own thread, away from the UI thread.
 */
final class WordsGameFragment$10 extends Thread {
    final WordsGameFragment fragment;

    WordsGameFragment$10(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void run() {
        fragment.gameView.resetBoard();
    }
}
