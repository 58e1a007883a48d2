package com.meldelix.words_intl.ui.launch;

/**
 * Callback interface for receiving updates on swipe interactions on full
 * activity scope.
 */
public interface SwipeListener {

    /**
     * WordsMainActivityDecor calls this for a right-to-left fling; no direction or distance is
     * passed.
     */
    public void onSwipe();

}
