/*
 * Game-list settings contract with one added check for whether the list is available.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.gameslist.GameListSettings;

public interface GamesListAvailability extends GameListSettings {
    boolean isAvailable();
}
