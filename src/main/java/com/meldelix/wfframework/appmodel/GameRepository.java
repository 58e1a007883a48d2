/*
 * Contract for user and game data access. Lookups named after games return User values here.
 * Methods with a return value answer directly, and those taking a Callback report through it, with
 * onSuccess and the result or onError and an ErrorCode. init takes a Context before use.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;

import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;

import java.util.Date;
import java.util.List;

public interface GameRepository
{
  void init(Context paramContext);
  /**
   * saveSnapshot and getSnapshot store and hand back a single RetryState.
   */
  void saveSnapshot(RetryState paramRetryState);
  boolean hasCurrentUser();
  boolean hasPendingChanges();
  boolean isOnline();
  void purgeBefore(Date paramDate);
  /**
   * clearAll and syncAll report only completion or failure, so their callbacks carry Void.
   */
  void clearAll(Callback<Void> paramCallback);
  RetryState getSnapshot();
  void flush();
  void syncAll(Callback<Void> paramCallback);
  void removeGame(long paramLong);
  void removeGames(List<Long> paramList);
  User getGame(long paramLong);
  void fetchGame(long paramLong, Callback<User> paramCallback);
  User getCurrentUser();
  User getCachedUser(long userId);
  void fetchActiveGame(Callback<User> paramCallback);
  void refreshUser(Callback<User> paramCallback);
  void fetchGameByPair(String paramString1, String paramString2, Callback<User> paramCallback);
  void fetchGameByOpponent(String paramString, Callback<User> paramCallback);
  void login(String email, String password, Callback<User> paramCallback);
  void findUser(String name, Callback<User> paramCallback);
  /**
   * Batch lookups take a list of numeric ids and answer with a list of User values.
   */
  void fetchGames(List<Long> paramList, Callback<List<User>> paramCallback);
  void fetchGameByName(String paramString, Callback<User> paramCallback);
  void fetchGamesByUser(String paramString, Callback<List<User>> paramCallback);
  void fetchGameByKey(String paramString, Callback<User> paramCallback);
  void checkGame(String paramString, Callback<Boolean> paramCallback);
  void fetchGameByTag(String paramString, Callback<User> paramCallback);
  void fetchTitle(int paramInt, Callback<String> paramCallback);
  void deleteGame(String paramString, Callback<Void> paramCallback);
  List<User> getGames(List<Long> paramList);
  /**
   * The four strings and two booleans are positional, so callers must pass them in the declared
   * order.
   */
  void createGame(String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean1, boolean paramBoolean2, Callback<User> paramCallback);
}
