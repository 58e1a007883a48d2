/*
 * Runnable that runs after an ad result. It closes the progress dialog; if the fragment's ads are
 * not ready, it removes the activity's current ad and precaches another. Only then does it tell
 * the fragment the interstitial closed.
 */
package com.meldelix.words_intl.ui.game;

import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.wfframework.ui.game.GameDialogType;

final class WordsGameFragment$3$1 implements Runnable {
    final WordsGameFragment$3 parent;

    WordsGameFragment$3$1(WordsGameFragment$3 gameview) {
        super();
        parent = gameview;
    }

    @Override
    public final void run() {
        parent.fragment.dismissDialog(GameDialogType.Progress.ordinal());
        if (!parent.fragment.adsReady) {
            MobileAdManager.getInstance().removeAdFor(parent.fragment.getActivity());
            parent.fragment.precacheAd();
        }
        parent.fragment.onInterstitialClosed();
    }
}
