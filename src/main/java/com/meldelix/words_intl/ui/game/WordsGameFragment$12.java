/*
 * Background thread that asks the session model whether the current game can be nudged, looking it
 * up by the current game's id. If it can, the thread sends a nudge dialog display count event.
 * Then, if the game view and the activity still exist, it passes WordsGameFragment$12$1 to the
 * activity's UI thread.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.toybox.analytics.EventBuilder;
import com.meldelix.toybox.analytics.EventType;

final class WordsGameFragment$12 extends Thread {
    final WordsGameFragment fragment;

    WordsGameFragment$12(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void run() {
        // Requires a non-null current game when the thread runs, because getGameId is called on it
        // directly.
        if (com.meldelix.wfframework.ServiceLocator.getSessionModel().canNudge(
                com.meldelix.wfframework.ServiceLocator.getSessionModel().getGame(WordsGameFragment.getGame().getGameId()))) {
            (new EventBuilder(EventType.Count))
                    .setKingdom("nudge")
                    .setPhylum("dialog")
                    .setClassName("display")
                    .send();
            if (fragment.gameView != null) {
                android.app.Activity activity = fragment.getActivity();
                // With no activity there is no UI thread to post to, so the dialog is skipped.
                if (activity != null) {
                    activity.runOnUiThread(new WordsGameFragment$12$1(this));
                }
            }
        }
    }
}
