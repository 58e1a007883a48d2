/*
 * Ad listener that keeps the fragment's interstitial flag in step with the ad. A loaded ad sets
 * interstitialPending and logs a display event, and a failed ad logs a failure event; both close
 * the progress dialog. On dismissal it notifies the fragment, clears the flag, and posts
 * WordsGameFragment$1$1 to the game view for the final cleanup. onAdLoading does nothing.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.ads.AdListener;
import com.meldelix.toybox.ads.AdParam;
import com.meldelix.wfframework.ui.game.GameDialogType;

import java.util.Map;

final class WordsGameFragment$1 implements AdListener {
    final WordsGameFragment fragment;

    WordsGameFragment$1(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onAdLoading(Map<AdParam, Object> map) {
    }

    @Override
    public final void onAdLoaded(Map<AdParam, Object> map) {
        // Set as soon as an ad loads, before it is shown; onAdDismissed is what clears it again.
        fragment.interstitialPending = true;
        ServiceLocator.getAnalytics()
                .countEventTimed("ad_tracking", "displayedInterstitial", "rentavik", null, null, null, null, true);
        fragment.dismissDialog(GameDialogType.Progress.ordinal());
    }

    @Override
    public final void onAdFailed() {
        fragment.dismissDialog(GameDialogType.Progress.ordinal());
        ServiceLocator.getAnalytics().countEventTimed("ad_tracking", "failedInterstitial", "rentavik", null, null, null, null, true);
    }

    @Override
    public final void onAdDismissed() {
        fragment.onInterstitialDismissed();
        // Cleared after onInterstitialDismissed returns, so that call still sees the flag as true.
        fragment.interstitialPending = false;
        fragment.gameView.post(new WordsGameFragment$1$1(this));
    }

}
