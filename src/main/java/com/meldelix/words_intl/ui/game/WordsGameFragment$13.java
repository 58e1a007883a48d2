/*
 * Background thread that applies two moves to one game and then records the turn number for that
 * game, using only values captured at construction.
 */
package com.meldelix.words_intl.ui.game;

final class WordsGameFragment$13 extends Thread {
    final WordsGameFragment fragment;

    final long gameId;

    final com.meldelix.wfframework.model.Move firstMove;

    final com.meldelix.wfframework.model.Move secondMove;

    final long turnNumber;

    WordsGameFragment$13(WordsGameFragment wordsgamefragment, long l1, com.meldelix.wfframework.model.Move movedata, com.meldelix.wfframework.model.Move movedata1, long l2) {
        super();
        fragment = wordsgamefragment;
        gameId = l1;
        firstMove = movedata;
        secondMove = movedata1;
        turnNumber = l2;
    }

    @Override
    public final void run() {
        // Order matters: the first move, then the second, and the turn number only after both.
        WordsGameFragment.applyMove(gameId, firstMove);
        WordsGameFragment.applyMove(gameId, secondMove);
        fragment.applyTurnNumber(gameId, turnNumber);
    }
}
