/*
 * Callback for creating a random game. If the returned game has no opponent yet, only the
 * creating-game dialog is closed. If it has one, a successful random creation is counted and the
 * game's model is loaded with the fragment's game state listener, and the dialog stays open.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$8 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$8(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Cast assumes the success result is a Game.
        Game game = (Game) obj;
        if (!game.hasOpponent()) {
            fragment.dismissDialog(GameDialogType.CreatingGame.ordinal());
        } else {
            ServiceLocator.getAnalytics()
                    .countEvent("game_creation", "random", "succeeded", null, null, "1", null);
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), fragment.getGameStateListener());
        }
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        if (errorcode == ErrorCode.TooManyGames) {
            // Result unused; no event is logged here.
            ServiceLocator.getAnalytics();
        }
        // Runs for every error code, after the TooManyGames check.
        fragment.dismissDialog(GameDialogType.CreatingGame.ordinal());
    }
}
