/*
 * Runnable that WordsGameFragment$12 hands to the UI thread; it checks again that a current game
 * exists and has an opponent before it shows the nudge request dialog.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$12$1 implements Runnable {
    final WordsGameFragment$12 parent;

    WordsGameFragment$12$1(WordsGameFragment$12 gameview) {
        super();
        parent = gameview;
    }

    @Override
    public final void run() {
        if (WordsGameFragment.getGame() != null && WordsGameFragment.getGame().hasOpponent()) {
            parent.fragment.showDialog(GameDialogType.NudgeRequest.getTypeId());
        }
    }
}
