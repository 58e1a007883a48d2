package com.meldelix.words_intl.ui.smsinvite;

/**
 * A pair of argument-free lifecycle hooks, onStart and onStop.
 */
public interface InviteEventListener {
    void onStart();
    void onStop();
}
