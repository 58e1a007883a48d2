/*
 * Supplies the list of theme items and a theme name.
 */
package com.meldelix.words_intl.ui.game;

import java.util.List;

public interface ThemeListProvider {
    public List<ThemeItem> getThemes();
    public String getThemeName();
}
