/*
 * Two animation directions, open and close, with no fields or behavior of their own.
 */
package com.meldelix.words_intl.ui.game;

public enum AnimationMode {
    open, close;
}
