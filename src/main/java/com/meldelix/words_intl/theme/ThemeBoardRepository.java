/*
 * Finds a game's active theme board and lists all available ones.
 */
package com.meldelix.words_intl.theme;

import java.util.List;

public interface ThemeBoardRepository {
    ThemeBoard findActiveTheme(long playerId, long gameId);
    List<ThemeBoard> listThemes();
}
