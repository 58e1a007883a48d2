/*
 * Dialog registrar that also receives the list's load and done events, and game selection or
 * dismissal by id.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface GamesListCallbacks extends DialogRegistrar {
    void onDone();

    void onGameDismissed(long gameId);

    void onGameSelected(long gameId);

    void onLoad();
}
