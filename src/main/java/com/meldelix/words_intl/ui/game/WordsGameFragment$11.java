/*
 * Callback for a game creation request. On success it shows the creating-game dialog and asks the
 * session model to load the new game's model, reporting to the fragment's game state listener. On
 * error it closes the creating-game dialog.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$11 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$11(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Cast assumes the success result is a Game; any other type throws ClassCastException
        // here.
        Game game = (Game) obj;
        fragment.showDialog(GameDialogType.CreatingGame.ordinal());
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), fragment.getGameStateListener());
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        fragment.dismissDialog(GameDialogType.CreatingGame.ordinal());
        if (errorcode != ErrorCode.UserNotFound && errorcode == ErrorCode.TooManyGames) {
            // Result unused; no event is logged here.
            ServiceLocator.getAnalytics();
        }
    }
}
