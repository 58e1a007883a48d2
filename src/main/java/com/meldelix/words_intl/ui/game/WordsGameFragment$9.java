/*
 * Callback for a game request. Success loads the returned game's model with the fragment's game
 * state listener and keeps the creating-game dialog up. Any error closes that dialog.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$9 implements Callback {
    final WordsGameFragment fragment;

    WordsGameFragment$9(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        Game game = (Game) obj;
        // Unlike WordsGameFragment$8 there is no opponent check, so every returned game's model is
        // loaded.
        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), fragment.getGameStateListener());
    }

    @Override
    public final void onError(ErrorCode errorcode, String s) {
        // Closed before the error branches, so this runs for every error code, including codes
        // that none of the branches match.
        fragment.dismissDialog(GameDialogType.CreatingGame.ordinal());
        // Results unused; no event is logged for these errors.
        if (errorcode == ErrorCode.UserNotFound) {
            ServiceLocator.getAnalytics();
        } else if (errorcode == ErrorCode.TooManyGames) {
            ServiceLocator.getAnalytics();
        } else if (errorcode == ErrorCode.TooManyGamesInvite) {
            ServiceLocator.getAnalytics();
        }
    }
}
