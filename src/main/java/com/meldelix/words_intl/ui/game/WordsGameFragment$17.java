/*
 * Callback for loading a game. On success, if the returned game has an opponent, its model is
 * loaded with the fragment's userListener; a game with no opponent gets no further action. On
 * error, the message is shown in a long toast and the fragment exits to the main screen.
 */
package com.meldelix.words_intl.ui.game;

import android.widget.Toast;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;

final class WordsGameFragment$17 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$17(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        Game game = (Game) obj;
        if (game.hasOpponent()) {
            com.meldelix.wfframework.ServiceLocator.getSessionModel()
                    .loadGameModel(game.getId(), fragment.userListener);
        }
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        Toast.makeText(fragment.getSafeContext(), s, Toast.LENGTH_LONG).show();
        fragment.exitToMain();
    }
}
