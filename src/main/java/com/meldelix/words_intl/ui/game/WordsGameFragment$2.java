/*
 * Image load listener. It ignores load starts. When an image finishes loading, it posts a game
 * view refresh, and skips it if the view is null. The loaded bitmap itself is not used.
 */
package com.meldelix.words_intl.ui.game;

import android.graphics.Bitmap;

import com.meldelix.toybox.facebook2.ImageLoadListener;

final class WordsGameFragment$2 implements ImageLoadListener {
    final WordsGameFragment fragment;

    WordsGameFragment$2(WordsGameFragment wordsgamefragment) {
        super();
        fragment = wordsgamefragment;
    }

    @Override
    public final void onImageStart(long l) {
    }

    @Override
    public final void onImageLoaded(long l, Bitmap bitmap) {
        if (fragment.gameView != null) {
            fragment.gameView.post(new WordsGameFragment$2$1(this));
        }
    }
}
