/*
 * Runnable that casts the game held by a game update topic to MatchState and passes it to
 * handleGameState; a game of any other type throws ClassCastException when it runs.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.wfframework.appmodel.topic.GameUpdateTopic;
import com.meldelix.words_intl.suggestions.MatchState;

final class WordsGameFragment$15 implements Runnable {
    final WordsGameFragment fragment;
    final GameUpdateTopic topic;

    WordsGameFragment$15(WordsGameFragment wordsgamefragment, GameUpdateTopic gameupdatetopic) {
        super();
        fragment = wordsgamefragment;
        topic = gameupdatetopic;
    }

    @Override
    public final void run() {
        fragment.handleGameState((MatchState) topic.getGame());
    }
}
