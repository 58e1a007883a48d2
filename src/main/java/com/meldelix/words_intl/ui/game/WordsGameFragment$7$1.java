/*
 * Runnable that closes the calculating dialog and then shows the best-move search result in a
 * toast: the turn's text when a turn was found, or the no-best-move message when the turn is null.
 */
package com.meldelix.words_intl.ui.game;

import android.widget.Toast;

import com.meldelix.words_intl.board.Turn;

final class WordsGameFragment$7$1 implements Runnable {
    final WordsGameFragment$7 parent;

    final Turn turn;

    WordsGameFragment$7$1(WordsGameFragment$7 gameview, Turn turn1) {
        super();
        parent = gameview;
        turn = turn1;
    }

    @Override
    public final void run() {
        parent.fragment.dismissDialog(GameDialogType.Calculating.getTypeId());
        if (turn != null) {
            // Duration 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(parent.fragment.getSafeContext(), (new StringBuilder("Best move is ")).append(turn).toString(),
                    1).show();
        } else {
            Toast.makeText(parent.fragment.getSafeContext(),
                    (new StringBuilder("No best move is ")).append(turn).toString(), 1).show();
        }
    }
}
