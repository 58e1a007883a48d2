/*
 * Declares the game-data operations the app model layer calls: setup through init, a sync cycle
 * with listeners and a last-sync time, current-user and login state, per-game lookup, storage and
 * visibility flags, and game actions such as creating games, submitting moves, accepting invites,
 * nudging and muting. Operations that finish later report through a Callback typed by their
 * result.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.content.Intent;

import com.meldelix.wfframework.appmodel.sync.PollType;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.model.GameSource;

import java.util.List;

public interface GameRepository2 {
    void init(Context context);
    List<ChatEntry> getGameTypes();

    boolean isSyncing();
    
    void sync();
    
    void reset();

    long getLastSyncTime();
    
    boolean isLoggedIn();
    
    GameModel getCurrentUser();
    
    void setCurrentUser(long userId);
    /**
     * Two listener kinds can be registered: PollType listeners and LegacyListener instances, whose
     * registration method is deprecated.
     */
    void addSyncListener(PollType listener);
    @Deprecated
    void addLegacyListener(LegacyListener listener);
    void setLastSyncTime(long sinceTime);
    
    boolean isReady();
    
    void fetchUserInfo(String chatIds, Callback<GameList> listener);
    boolean isBlocked(long userId);
    
    void loadGameModel(long gameId, Callback<GameModel> listener);
    boolean canNudge(Game game);
    
    boolean isGameHidden(long gameId);
    void markViewed(long gameId);

    void storeSetting(String key, String value);

    List<Game> getActiveGames(int limit);
    Game getGame(long gameId);
    void removeGame(long gameId);
    void fetchTurnHistory(long gameId, Callback<List<GameProduct>> cb);
    void saveGame(Game game);
    /**
     * Turn history comes back directly here, selected by game id and last event id, while
     * fetchTurnHistory delivers a list of the same type through a callback.
     */
    List<GameProduct> getTurnHistory(long gameId, long lastEventId);
    void fetchNewGames(Callback<Game> listener);
    void loadGame(long gameId, Callback<Game> listener);
    void refreshGame(long gameId, Callback<Game> callback);
    void handleIntent(Intent intent);
    void createGame(GameSource gameSource, Callback<Game> callback);
    void createGameWithFriends(List<String> userIds, List<String> invitedUserIds, Callback<Game> callback);
    void submitMove(long gameId, GameSource gameMove, Callback<Game> callback);
    void submitMoveWithMessage(long gameId, GameSource gameMove, String message, Callback<Game> callback);
    void acceptInvite(long gameId);
    void nudgeOpponent(long gameId, Callback<Void> callback);
    void setMuted(long gameId, boolean mute);
}
