/*
 * Receives either the loaded list of users or a load failure.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.User;

import java.util.List;

public interface GameListDataListener {

	void onGamesLoaded(List<User> users);

	void onLoadFailed();
}
