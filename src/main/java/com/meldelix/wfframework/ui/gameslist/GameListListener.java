/*
 * Game list callbacks for finishing and for showing or hiding the empty state, plus dialog
 * registration.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface GameListListener extends DialogRegistrar {

	void onDone();

	void showEmpty();

	void hideEmpty();

}
