/*
 * Read-only view of the game list for its display: the views, title, subtitle and empty text,
 * counts, games and users by position, per-game labels, names and turn checks, rows and icons by
 * position, and the current selection. It also answers lookups by user id and by name, reports
 * refreshing and pending state, and returns a GameList through getGameRequest from a deactivation
 * flag and a language.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.view.View;

import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;

import java.util.List;

public interface GameListController2
{
    List<View> getViews();

    String getTitle();

    String getSubtitle();

    int getGameCount();

    Game getGameAt(int i);

    User getGameForUserId(long userId);

    UserProfile getUserAt(int i);

    String getLabelFor(Game game);

    String getDisplayNameFor(Game game);

    double getBalanceFor(String userId);

    int getTotalCount();

    List<Game> getAllGames();

    int getVisibleCount();

    boolean isRefreshing();

    boolean hasPendingGames();

    String getEmptyText();

    List<Game> getActiveGames();

    List<GameSummary> getFriends();

    int getSelectedIndex();

    PromoCard getCurrentUserInfo();
    
    boolean isTurnFor(Game game);

    GameListCellType getRowAt(int i);

    GameList getGameRequest(boolean includeDeactivatedGames, String language);

    int findIndexByName(String userId);

    ResourceKey getIconAt(int i);
}
