/*
 * Single-constant enum, SelectedThemeId, naming the selected theme id.
 */
package com.meldelix.words_intl.ui.game;

public enum SelectedThemeKey {
    SelectedThemeId,
}
