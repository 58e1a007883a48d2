/*
 * Receives the loaded list of users, or a signal that loading failed.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.User;

import java.util.List;

public interface OpponentListListener {

	void onGamesLoaded(List<User> users);

	void onLoadFailed();
}
