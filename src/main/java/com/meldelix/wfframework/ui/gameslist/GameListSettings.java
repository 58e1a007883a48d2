/*
 * Read-only game list settings: login, notification, terms and create-game flags, plus the current
 * user, friends, game count and maximum game count.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.UserProfile;

import java.util.List;

public interface GameListSettings
{
	public boolean isLoggedIn();
	public boolean isNotificationsEnabled();
	public boolean isTosAccepted();
	public boolean isCreateGameEnabled();
	public UserProfile getCurrentUser();
	public List<GameSummary> getFriends();
	public int getGameCount();
	public int getMaxGames();
}
