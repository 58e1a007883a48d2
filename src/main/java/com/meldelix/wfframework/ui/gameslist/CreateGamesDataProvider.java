/*
 * Supplies GameListAdapter with the create-games rows: the count and a cell per position, two
 * layout flags, the games and turn count for the flows row, and the current user and pending count
 * for the Facebook rows.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.UserProfile;

import java.util.List;

public interface CreateGamesDataProvider
{
	boolean isLeftTabLayout();

	boolean hasSectionedLayout();
	
	GameListCell getCell(int key);
	
	int getCount();
	
	List<GameSummary> getGames();

	int getTurnCount();

	UserProfile getCurrentUser();
	
	int getPendingCount();
}
