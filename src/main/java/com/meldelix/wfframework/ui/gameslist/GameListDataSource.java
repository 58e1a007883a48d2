/*
 * Source of the game list's data, queried by position or by game: users, games, pending games and
 * snapshots, labels, names and subtitles, paging values, friend counts and recent friends, totals
 * and the section mode. getGameEntry returns a GameList from a deactivation flag and a language,
 * and isEntryAvailable checks an index against one. refresh is its only method without a return
 * value, and isLoading, getRetryCount, isShowingNotice and isConnected report state.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameSummary;
import com.meldelix.wfframework.model.PromoCard;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.model.UserProfile;

import java.util.List;

public interface GameListDataSource
{
    List<UserProfile> getUsers();

    UserProfile getUserForPosition(int i);

    List<Game> getGames();

    List<Game> getPendingGames();

    Game getGameForPosition(int i);

    String getLabelAt(int i);

    String getNameFor(Game game);

    String getHeader();

    int getGameTotal();

    List<Game> getGamesSnapshot();

    int getPageSize();

    int getPageOffset();

    int getFriendsCount();

    List<GameSummary> getRecentFriends();

    String getTitle();

    boolean isConnected();

    int getStartIndex();

    int getEndIndex();

    String getDescription();

    int getActiveTotal();

    PromoCard getUserInfo();

    Game getNextGame(int id);

    boolean isEntryAvailable(GameList request, int index);

    boolean hasMoreGames();

    int getPendingTotal();

    GameList getGameEntry(boolean includeDeactivated, String language);

    int getIndexFor(int index);

    Game dialogTag(int i);

    User getGameForUserId(long userId);

    void refresh();

    boolean isLoading();

    int getRetryCount();

    boolean isShowingNotice();

    GameListSectionMode getSortMode();

    String getSubtitleFor(Game game);

    boolean canNudge(Game game);
}
