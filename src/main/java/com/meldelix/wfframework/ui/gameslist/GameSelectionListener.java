/*
 * Receives the ids of the selected games and a done signal, and also registers dialogs.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface GameSelectionListener extends DialogRegistrar {

	void selectGames(long[] ids);

	void onDone();

}
