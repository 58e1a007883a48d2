/*
 * Result callback for showing an ad. onComplete logs a display event and closes the progress
 * dialog. onResult and onError both end in onAdComplete, and onError logs a failure event first.
 * onAdComplete clears interstitialPending and posts WordsGameFragment$3$1 to the game view for
 * cleanup.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.sdk.mobileads.ResultCallback;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$3 extends ResultCallback {
    final WordsGameFragment fragment;

    WordsGameFragment$3(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onResult(Object obj) {
        onAdComplete();
    }

    @Override
    public final void onError(Error error) {
        ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "failedInterstitial", "zade", null, null, null, null, true);
        onAdComplete();
    }

    /**
     * Shared ending for success and failure, so the pending flag is already false before the
     * posted cleanup runs.
     */
    private void onAdComplete() {
        fragment.interstitialPending = false;
        fragment.gameView.post(new WordsGameFragment$3$1(this));
    }

    @Override
    public final void onComplete() {
        ServiceLocator.getAnalytics()
                .countEventTimed("ad_tracking", "displayedInterstitial", "zade", null, null, null, null, true);
        fragment.dismissDialog(GameDialogType.Progress.ordinal());
    }
}
