/*
 * Controller contract for the game list. It covers lifecycle hooks, refresh and paging,
 * empty-state and loading toggles, search and filter input, and item and player selection. It also
 * has notifications for when a game with a given id is removed, updated, started, finished or
 * declined.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.GameInfo;
import com.meldelix.wfframework.model.UserProfile;

public interface GameListController {

	void onStart2();

	void onResume3();

	void onPause3();

	void onStop2();

	void onRefresh();

	void onLoadMore();

	void onClearAll();

	void onShowEmpty();

	void onHideEmpty();

	void onReload();

	void setGameSource(GameInfo source);

	void onItemSelected(GameListView view, int index);

	void showGameDetails(GameListView view, UserProfile player);

	void onSearchQuery(final String searchString);

	void showLoading();

	void hideLoading();

	void onGameRemoved(final long gameId);

	void onFilterChanged(final String key);

	void onGameUpdated(long gameId);

	void onGameStarted(final long id);

	void onGameFinished(final long id);

	void onGameDeclined(final long id);

	void onListChanged();

	void onBackPressed();

}
