/*
 * Implements DataService mostly by forwarding each call to one of seven stores from
 * ServiceLocator, using the stores for users, games, moves, chat messages, cached opponents and
 * inventory. init must run first: it records the user id, initializes the per-user
 * DatabaseManager, loads the preferences and gives every store its table name before the database
 * is opened. The current user is never held in a field. Its id lives in the toybox reporter under
 * "CurrentUserId", with -1 meaning none, and each current-user method looks the user up again
 * through getCurrentUser. General settings are kept apart in SharedPreferences, and
 * runInTransaction groups store calls into one database transaction.
 */
package com.meldelix.wfframework.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldelix.toybox.utils.DatabaseManager;
import com.meldelix.toybox.utils.DatabaseTask;
import com.meldelix.toybox.utils.EqualsUtil;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.NamedCount;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements a central interface to query/update local data objects and cache.
 */
public class DataManager implements DataService {

    /**
     * Tag for the warnings that the save methods log when a store throws.
     */
    private static final String logTag = DataManager.class.getSimpleName();

    /** User specific preferences. */
    private SharedPreferences preferences;

	/**
	 * Set only by init; runInTransaction uses it to find the same DatabaseManager that init
	 * created.
	 */
	private String userId;

    /** Initialize the DataManager. */
    @Override
    public void init(Context context, String userId, String databaseName, int dbVersion) {
		// Stored before anything else, because runInTransaction later needs it to look up the
		// manager.
		this.userId = userId;

		// The ProgressListener gets the database's create and upgrade events and routes them
		// through ServiceLocator.getConfigStore() to resetAllData, refreshAllData or
		// dispatchProgress.
		DatabaseManager dbManager = DatabaseManager.initialize(
			userId,
            context.getApplicationContext(),
			databaseName,
			dbVersion,
			new ProgressListener(userId));

        // The file name is fixed rather than built from the user id, so every user shares it;
        // getSettings, saveSettings and clearSession are its only readers and writers here.
        preferences = context.getSharedPreferences("WFUserPreferences", Context.MODE_PRIVATE);
        // Runs before openDatabase, so every store has its table name before the database is
        // opened.
        clearUserCaches(context.getApplicationContext(), userId);
        dbManager.openDatabase();
    }

    /**
     * Hands the user id to each of the data stores.
     */
    protected void clearUserCaches(Context context, String userId) {
       	// Only sets table names, on the same seven stores that resetAllData, refreshAllData and
       	// dispatchProgress touch; no rows are removed.
       	ServiceLocator.getAnalyticsHelper().setTableName(userId);
       	ServiceLocator.getDownloadQueue().setTableName(userId);
       	ServiceLocator.getAnalyticsTracker().setTableName(userId);
       	ServiceLocator.getRequestQueue().setTableName(userId);
		ServiceLocator.getCacheLoader().setTableName(userId);
       	ServiceLocator.getAssetLoader().setTableName(userId);
       	ServiceLocator.getImageLoader().setTableName(userId);
    }
	
    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean saveUser(final User user, final boolean isCurrent) {
        // If insert throws, the current-user id is left unchanged and the method returns false.
        try {
            ServiceLocator.getAnalyticsHelper().insert(user);

            if (isCurrent) {
                // This id is what getCurrentUser and hasCurrentUser read back; saving with
                // isCurrent false leaves any earlier current user in place.
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("CurrentUserId", user.getId());
            }
            return true;
        } catch (final Exception e) {
            Log.w(logTag, "Could not create user", e);
            return false;
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void updateUserStats(final long numberOfTiles,
                                final long totalScore,
                                final long timePlayed,
                                final Map<String, String> numberOfWords,
                                final Map<String, String> longestWord) {

        // With no current user the stats are silently dropped; the lookup runs again on each call.
        final User httpUser = getCurrentUser();
        if (httpUser != null) {

            ServiceLocator.getAnalyticsHelper().updateGameStats(
                    httpUser.getId(), numberOfTiles, totalScore, timePlayed, numberOfWords, longestWord);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void saveOpponents(final List<NamedCount> opponents) {
        // A null list, or no current user, makes this a no-op.
        if (getCurrentUser() != null && opponents != null) {
            ServiceLocator.getCacheLoader().cacheItems(opponents);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void recordDailyActivity(final Date date, final long averageScore, final long totalScore) {
        final User user = getCurrentUser();
        if (user != null) {
            // The date and both scores go to updateSyncDates keyed by the current user's id.
            ServiceLocator.getAnalyticsHelper().updateSyncDates(user.getId(), date, averageScore, totalScore);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteCurrentUser() {
        final User user = getCurrentUser();
        if (user != null) {
            // Only the stored user row is removed; "CurrentUserId" keeps its value, so afterwards
            // hasCurrentUser returns false while the id is still set.
            ServiceLocator.getAnalyticsHelper().deleteByKey(user.getId());
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void setLastSyncDate(final Date lastSyncDate) {
        final User user = getCurrentUser();

        if (user != null) {
            // The date is written through updateEulaDate on the user store.
            ServiceLocator.getAnalyticsHelper().updateEulaDate(user.getId(), lastSyncDate);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateUserSharing(final String twitterInviteText,
                                        final String twitterInviteBrag,
                                        final String twitterBragText,
                                        final boolean findSomeoneNewEnabled,
                                        final boolean leaderboardsShowMeInGlobalEnabled) {

        final User user = getCurrentUser();

        if (user != null) {
            // This call fills argument slots 2–4 with the three texts, passes four nulls, and
            // hands both flags through. updateUserInfo fills the same ten slots the other way
            // round: nulls in slots 3–4, its values in slots 5–8, and false for both flags.
            ServiceLocator.getAnalyticsHelper().updateProfile(
                            user.getId(),
                            twitterInviteText,
                            twitterInviteBrag,
                            twitterBragText,
                            null,
                            null,
                            null,
                            null,
                            findSomeoneNewEnabled,
                            leaderboardsShowMeInGlobalEnabled);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateUserField(final long userId, final String token) {
    	// The token is written through updateFacebookName, the same store call that updateUserName
    	// makes.
    	ServiceLocator.getAnalyticsHelper().updateFacebookName(userId, token);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateUserInfo(
                        final long userId,
                        final String fbName,
                        final String fbFeed,
                        final String fbInviteFeed,
                        final String fbUid,
                        final String trait) {

    	// Both booleans are fixed to false here, whatever the current sharing settings are.
    	ServiceLocator.getAnalyticsHelper().updateProfile(
    					userId, fbName, null, null, fbFeed, fbInviteFeed, fbUid, trait, false, false);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateUserProfile(
    		final long userId,
    		final long level,
    		final String name,
    		final String email,
    		final Date reactivationDate) {

    	// All five values go to updateFacebookInfo in the order received.
    	ServiceLocator.getAnalyticsHelper().updateFacebookInfo(userId, level, name, email, reactivationDate);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void clearChatForGame(final long gameId) {
    	// Works through markReadByUser on the chat store with the game id; this class itself
    	// deletes nothing.
    	ServiceLocator.getDownloadQueue().markReadByUser(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final User findUser(final long facebookId) {
        // The parameter is matched as a Facebook id, unlike loadUser and getUser, which match
        // getUserById.
        return ServiceLocator.getAnalyticsHelper().getUserByFacebookId(facebookId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<User> getUsers(final List<Long> userIds) {
        return ServiceLocator.getAnalyticsHelper().getUsersByFacebookIds(userIds);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final User loadUser(final long userId) {
        // Identical to getUser: both call getUserById.
        return ServiceLocator.getAnalyticsHelper().getUserById(userId);
    }


    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final User getUser(final long userId) {
        // The stored user (memory cache, else the users table): callers such as
        // GameAppModel.configure and DefaultGameCenter.updateOpponent save the user when this is
        // null, so a cache-only read would save it again in every new process.
        return ServiceLocator.getAnalyticsHelper().getUserById(userId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<User> getAllUsers() {
        // Returns whatever findAll on the user store returns, with no filtering here.
        return ServiceLocator.getAnalyticsHelper().findAll();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void setGameLabel(final long gameId, final String label) {
        // Goes to the same store call as updateGameData, so a label and game data share one path.
        ServiceLocator.getAnalyticsTracker().updateGameData(gameId, label);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateGame(
            final long gameId,
            final long rulesId,
            final DisplayState displayState,
            final Date updatedAt,
            final long unreadMessageCount,
            final String displayString,
            final String seedString) {

        // All seven values are passed through in the order received.
        ServiceLocator.getAnalyticsTracker().updateGameState(
                    gameId, rulesId, displayState, updatedAt, unreadMessageCount, displayString, seedString);
    }

    @Override
    public void updateGameData(final long gameId, final String gameData) {
        ServiceLocator.getAnalyticsTracker().updateGameData(gameId, gameData);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteGame(final long gameId) {
        // Removes the game row by key only; the game's moves and chat messages are left to their
        // own stores.
        ServiceLocator.getAnalyticsTracker().deleteByKey(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean hasPendingGames() {
        // Answers through hasPendingMatchmaking on the game store.
        return ServiceLocator.getAnalyticsTracker().hasPendingMatchmaking();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void saveCurrentUser(final User user) {
        // The fields of the given user are written under the current user's id, not under
        // user.getId(); with no current user nothing is saved.
        final User currentUser = getCurrentUser();
        if (currentUser != null) {
            ServiceLocator.getAnalyticsHelper().updateUser(currentUser.getId(), user);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final User getCurrentUser() {
        // -1 is used when no id is stored or after clearSession. The lookup result is returned as
        // is, so the caller gets whatever getUserById gives for that id.
        final long currentUserId = com.meldelix.toybox.ServiceLocator.getReporter().getLong("CurrentUserId", -1L);
        return ServiceLocator.getAnalyticsHelper().getUserById(currentUserId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean hasCurrentUser() {
        final long currentUserId = com.meldelix.toybox.ServiceLocator.getReporter().getLong("CurrentUserId", -1L);

        // Short-circuits on -1 without a lookup. Otherwise the user row must also exist: for
        // example, id 42 stored but deleted by deleteCurrentUser gives false.
        return (currentUserId != -1L && ServiceLocator.getAnalyticsHelper().getUserById(currentUserId) != null);
    }

    @Override
    public void clearSession() {
        // The id is reset first, so even if a later step throws, no current user stays set.
        com.meldelix.toybox.ServiceLocator.getReporter().putLong("CurrentUserId", -1L);

        // clear all shared preferences
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously and its boolean result is ignored. Afterwards getSettings
        // returns only its defaults.
        editor.commit();

        // clearAllData calls deleteAll on four stores: moves, games, chat and users. The opponent
        // cache, the inventory and the getImageLoader store keep their rows.
        clearAllData();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean saveGame(final Game game) {
        try {
            // Any exception from the insert becomes a false result with a logged warning.
            ServiceLocator.getAnalyticsTracker().insert(game);
            return true;
        } catch (Exception e) {
            Log.w(logTag, "Could not create game", e);
            return false;
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Game getGameById(final long gameId) {
        // Always asks for a refreshed copy by passing true.
        return getGame(gameId, true);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Game getGame(final long gameId, final boolean refresh) {
        // The flag is handed to findByIdFiltered unchanged.
        return ServiceLocator.getAnalyticsTracker().findByIdFiltered(gameId, refresh);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<Game> getAllGames() {
        // Returns what findVisible on the game store returns.
        return ServiceLocator.getAnalyticsTracker().findVisible();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean saveMove(final Move move) {
        try {
            // Failures are reported the same way as in saveGame.
            ServiceLocator.getRequestQueue().insert(move);
            return true;
        } catch (Exception e) {
            Log.w(logTag, "Could not create move", e);
            return false;
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<Move> getMovesForGame(final long gameId) {
        return ServiceLocator.getRequestQueue().findByGameId(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean saveChatMessage(final ChatMessage chatMessage, final boolean replace) {
        try {
            // The flag, named encode in DataService, is handed on as replace.
            ServiceLocator.getDownloadQueue().saveMessage(chatMessage, replace);
            return true;
        } catch (Exception e) {
            Log.w(logTag, "Could not create chat message", e);
            return false;
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final ChatMessage getChatMessage(final long chatMessageId) {
        // findByKey returns a wider type, so the cast throws ClassCastException if the store ever
        // returns something other than a ChatMessage.
        return (ChatMessage) ServiceLocator.getDownloadQueue().findByKey(chatMessageId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<ChatMessage> getChatMessages(final long gameId) {
        return ServiceLocator.getDownloadQueue().findByGameId(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteChatMessage(final int chatMessageId) {
        // The int id is used as the store's primary key, while deleteChatMessages goes through
        // markReadByIds instead.
        ServiceLocator.getDownloadQueue().deleteByPk(chatMessageId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteChatMessages(final List<Integer> ids) {
        ServiceLocator.getDownloadQueue().markReadByIds(ids);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Move getMoveById(final long moveId) {
        // Cast in the same way as getChatMessage.
        return (Move) ServiceLocator.getRequestQueue().findByKey(moveId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Move getMove(final long gameId, final int moveCount) {
        // moveCount is used as the move index within the game.
        return ServiceLocator.getRequestQueue().findByGameIdAndIndex(gameId, moveCount);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Move getLastMove(final long gameId) {
        return ServiceLocator.getRequestQueue().findLastMove(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final boolean hasMove(final long gameId) {
        // True only when the game has a move of the kind getNextMove returns, not merely any
        // stored move.
        return ServiceLocator.getRequestQueue().hasSentinelMove(gameId);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final Move getNextMove(final long gameId) {
        return ServiceLocator.getRequestQueue().findFirstSentinelMove(gameId);
    }

    /**
     * The local move is the one getNextMove returns (the first move not yet sent, move_id -1); it
     * is removed with every move after it.
     */
    @Override
    public final void clearLocalMove(final long gameId) {
        final Move local = getNextMove(gameId);
        if (local != null) {
            // For example, a local move at index 7 removes that game's moves 7, 8 and onward;
            // earlier moves stay.
            ServiceLocator.getRequestQueue().deleteFromIndex(gameId, local.getIndex());
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void setMoveStatus(final long gameId, final int moveStatus) {
        // The status value is passed as the starting index to the same deletion clearLocalMove
        // uses, so status 3 removes the game's moves from index 3 on.
        ServiceLocator.getRequestQueue().deleteFromIndex(gameId, moveStatus);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<NamedCount> getAllOpponents() {
        return ServiceLocator.getCacheLoader().findAll();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final NamedCount getOpponent(final String name) {
        return ServiceLocator.getCacheLoader().findByKey(name);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void saveInventory(final List<GameProduct> productList, final long timestamp) {
        // The timestamp is stored with the product list by saveItems.
        ServiceLocator.getAssetLoader().saveItems(productList, timestamp);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final List<GameProduct> getInventory(final long queryDate, final long currentDate) {
        // Both bounds go straight to findItems; this class does not check their order.
        return ServiceLocator.getAssetLoader().findItems(queryDate, currentDate);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void runInTransaction(final Runnable fn) {
        // The Runnable is wrapped only so that it can run as a DatabaseTask; execute is called
        // synchronously below.
        final DatabaseTask transaction = new DatabaseTask() {
            @Override
            public final void execute() {
                fn.run();
            }
        };

        // Uses the user id stored by init, so init must have run first.
        DatabaseManager dbManager = DatabaseManager.getInstance(userId);
        // Locks the manager so that two runInTransaction calls cannot interleave begin and end on
        // it; only code that also locks this object is kept out.
        synchronized (dbManager) {
            try {
            	dbManager.beginTransaction();
                transaction.execute();
            	// An exception from fn skips this step; endTransaction still runs in finally, and
            	// the exception then propagates to the caller.
            	dbManager.setTransactionSuccessful();
            } finally {
            	dbManager.endTransaction();
            }
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void clearAllData() {
        // Deletes moves, then games, then chat, then users.
        ServiceLocator.getRequestQueue().deleteAll();
        ServiceLocator.getAnalyticsTracker().deleteAll();
        ServiceLocator.getDownloadQueue().deleteAll();
        ServiceLocator.getAnalyticsHelper().deleteAll();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void clearGameData() {
        // Same as clearAllData minus the user store, so users survive.
        ServiceLocator.getRequestQueue().deleteAll();
        ServiceLocator.getAnalyticsTracker().deleteAll();
        ServiceLocator.getDownloadQueue().deleteAll();
    }

    /**
     * Gets the general settings
     * @return Settings
     */
    @Override
    public final RetryState getSettings() {
        // Each preference key feeds a RetryState field with a different name. With empty
        // preferences the result has failureCount 100, backoffLevel 0, token null and errorMessage
        // "".
        final RetryState settings = new RetryState();
        settings.setFailureCount(preferences.getInt("MusicVolume", 100));
        settings.setRetryCount(preferences.getInt("SoundEffectsVolume", 100));
        settings.setPending(preferences.getBoolean("SoundsEnabled", true));
        settings.setEnabled(preferences.getBoolean("VibrationEnabled", true));
        settings.setClicked(preferences.getBoolean("ShakeEnabled", true));
        settings.setSent(preferences.getBoolean("TutorialEnabled", true));
        settings.setBackoffLevel(preferences.getInt("BackgroundNotificationIntervalIndex", 0));
        settings.setSuspended(preferences.getBoolean("FirstTimeUserExperienceCompleted", false));
        settings.setLastSentTime(preferences.getLong("LastShownGWFRenameNotificationTime", 0));
        settings.setRegistered(preferences.getBoolean("FirstTimeSyncCompleted", false));
        settings.setAcknowledged(preferences.getBoolean("PerformanceOptimizationEnabled", true));
        settings.setTracked(preferences.getBoolean("URAP", false));
        settings.setToken(preferences.getString("C2dmRegistrationId", null));
        settings.setLastUpdateTime(preferences.getLong("C2dmRegistrationNextAttemptTime", 0));
        settings.setAttemptCount(preferences.getInt("C2dmRegistrationFailedAttempts", 0));
        settings.setNextRetryTime(preferences.getLong("LastUpdatedFindSomeoneNewOpponents", 0));
        settings.setExpiryTime(preferences.getLong("LastUpdatedTopFacebookFriendOpponents", 0));
        settings.setDeadline(preferences.getLong("LastUpdatedFriendsOfFriendsOpponents", 0));
        settings.setErrorMessage(preferences.getString("GameCreationHistory", ""));
        return settings;
    }

    /**
     * Saves the current general settings
     * @param settings Settings to be used
     */
    @Override
    public final void saveSettings(final RetryState settings) {
        // Writes the same 19 keys that getSettings reads, each from the field that getSettings
        // fills, so saving and then loading gives back the same values.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("MusicVolume", settings.getFailureCount());
        editor.putInt("SoundEffectsVolume", settings.getRetryCount());
        editor.putBoolean("SoundsEnabled", settings.isPending());
        editor.putBoolean("VibrationEnabled", settings.isEnabled());
        editor.putBoolean("TutorialEnabled", settings.isSent());
        editor.putBoolean("ShakeEnabled", settings.isClicked());
        editor.putInt("BackgroundNotificationIntervalIndex", settings.getBackoffLevel());
        editor.putBoolean("FirstTimeUserExperienceCompleted", settings.isSuspended());
        editor.putLong("LastShownGWFRenameNotificationTime", settings.getLastSentTime());
        editor.putBoolean("FirstTimeSyncCompleted", settings.isRegistered());
        editor.putBoolean("PerformanceOptimizationEnabled", settings.isAcknowledged());
        editor.putBoolean("URAP", settings.isTracked());
        editor.putString("C2dmRegistrationId", settings.getToken());
        editor.putLong("C2dmRegistrationNextAttemptTime", settings.getLastUpdateTime());
        editor.putInt("C2dmRegistrationFailedAttempts", settings.getAttemptCount());
        editor.putLong("LastUpdatedFindSomeoneNewOpponents", settings.getNextRetryTime());
        editor.putLong("LastUpdatedTopFacebookFriendOpponents", settings.getExpiryTime());
        editor.putLong("LastUpdatedFriendsOfFriendsOpponents", settings.getDeadline());
        editor.putString("GameCreationHistory", settings.getErrorMessage());
        // Committed synchronously, before the two flags are mirrored to the reporter.
        editor.commit();

        // mirror the sound and vibration flags
        com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("enable_sounds", settings.isPending());
        com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("enable_vibration", settings.isEnabled());
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteUsers(final List<Long> ids) {
        // The ids are Facebook ids of friends the user has now seen: their "new" flag is cleared.
        ServiceLocator.getAnalyticsHelper().clearNewFlag(ids);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void deleteGames(final Set<Long> ids) {
        // The ids go to updateUnreadCounts on the game store.
        ServiceLocator.getAnalyticsTracker().updateUnreadCounts(ids);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateMove(final long gameId,
                                 final int moveCount,
                                 final long moveId,
                                 final Date completedAt) {

        // The four values are handed to the move store unchanged.
        ServiceLocator.getRequestQueue().updateMove(gameId, moveCount, moveId, completedAt);
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public final void updateUserName(final long userId, final String fbName) {
        // The stored user is read through ServiceLocator.getConfigStore() rather than this class's
        // own getUser.
        final User user = ServiceLocator.getConfigStore().getUser(userId);

        if (user != null) {
            // Skips the write when the name is unchanged: stored "Ann" with fbName "Ann" writes
            // nothing.
            if (!EqualsUtil.areEqual(fbName, user.getFacebookName())) {
                ServiceLocator.getAnalyticsHelper().updateFacebookName(userId, fbName);
            }
        } else {
            // If no stored user is found, the name is written anyway.
            ServiceLocator.getAnalyticsHelper().updateFacebookName(userId, fbName);
        }
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void resetAllData() {
        // ProgressListener calls this through the config store when the database is created, and
        // again after refreshAllData on an upgrade to version 100.
        ServiceLocator.getAnalyticsHelper().createTable();
        ServiceLocator.getAnalyticsTracker().createTable();
        ServiceLocator.getDownloadQueue().createTable();
        ServiceLocator.getRequestQueue().createTable();
        ServiceLocator.getCacheLoader().createTable();
        ServiceLocator.getAssetLoader().createTable();
        ServiceLocator.getImageLoader().createTable();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void refreshAllData() {
        // Only drops tables; on an upgrade to version 100, ProgressListener follows this with
        // resetAllData to recreate them.
        ServiceLocator.getAnalyticsHelper().dropTable();
        ServiceLocator.getAnalyticsTracker().dropTable();
        ServiceLocator.getDownloadQueue().dropTable();
        ServiceLocator.getRequestQueue().dropTable();
        ServiceLocator.getCacheLoader().dropTable();
        ServiceLocator.getAssetLoader().dropTable();
        ServiceLocator.getImageLoader().dropTable();
    }

    /** @see com.meldelix.wfframework.data.DataService */
    @Override
    public void dispatchProgress(int oldVersion, int newVersion) {
        // ProgressListener routes every other version change here, including downgrades. For
        // example, 98→99 comes here, while 99→100 drops and recreates the tables instead.
        ServiceLocator.getAnalyticsHelper().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getAnalyticsTracker().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getDownloadQueue().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getRequestQueue().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getCacheLoader().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getAssetLoader().onUpgrade(oldVersion, newVersion);
        ServiceLocator.getImageLoader().onUpgrade(oldVersion, newVersion);
    }
    
    @Override
    public final void setGameFinished(long gameId){
    	// Forwards to markInviteAccepted on the game store with the game id.
    	ServiceLocator.getAnalyticsTracker().markInviteAccepted(gameId);
    }

}
