/*
 * Callbacks for selecting a theme item, applying and dismissing.
 */
package com.meldelix.words_intl.ui.game;

public interface ThemeSelectListener {
    public void onThemeSelected(ThemeItem item);
    public void onApply();
    public void onDismiss();
}
