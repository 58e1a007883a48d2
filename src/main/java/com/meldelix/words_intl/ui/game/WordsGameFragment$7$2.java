/*
 * Runnable posted by WordsGameFragment$7 on a search update; it shows the calculating dialog.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$7$2 implements Runnable {
    final WordsGameFragment$7 parent;

    WordsGameFragment$7$2(WordsGameFragment$7 gameview) {
        super();
        parent = gameview;
    }

    @Override
    public final void run() {
        parent.fragment.showDialog(GameDialogType.Calculating.getTypeId());
    }
}
