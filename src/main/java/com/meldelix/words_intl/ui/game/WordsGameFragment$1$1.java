/*
 * Runnable posted to the game view by WordsGameFragment$1 after an interstitial is dismissed; when
 * run, it closes the progress dialog and then tells the fragment the interstitial closed.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$1$1 implements Runnable {
    final WordsGameFragment$1 parent;

    WordsGameFragment$1$1(WordsGameFragment$1 ad) {
        super();
        parent = ad;
    }

    @Override
    public final void run() {
        parent.fragment.dismissDialog(GameDialogType.Progress.ordinal());
        parent.fragment.onInterstitialClosed();
    }
}
