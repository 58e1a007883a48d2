/*
 * Listener for the best-move search. Each update posts WordsGameFragment$7$2 to show the
 * calculating dialog. The final Turn posts WordsGameFragment$7$1, which closes the dialog and
 * shows a toast. Progress counts are only logged.
 */
package com.meldelix.words_intl.ui.game;

import android.util.Log;

import com.meldelix.words_intl.board.Turn;
import com.meldelix.words_intl.suggestions.MatchListener;

final class WordsGameFragment$7 implements MatchListener {
    final WordsGameFragment fragment;

    WordsGameFragment$7(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onResult(Turn turn) {
        fragment.gameView.post(new WordsGameFragment$7$1(this, turn));
    }

    @Override
    public final void onProgress(int i) {
        Log.i("WordsGameFragment", (new StringBuilder("Best Word Progress: ")).append(i).append(" of 225").toString());
    }

    @Override
    public final void onUpdate() {
        fragment.gameView.post(new WordsGameFragment$7$2(this));
    }
}
