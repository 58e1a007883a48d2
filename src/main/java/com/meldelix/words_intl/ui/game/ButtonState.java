/*
 * Three button states: Enabled, Active and Disabled.
 */
package com.meldelix.words_intl.ui.game;

public enum ButtonState {
    Enabled,
    Active,
    Disabled,
}
