/*
 * Text-input listener that is also told when the games list changes.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.TextInputListener;

public interface GamesListViewListener extends TextInputListener {
    void onGamesListChanged();
}
