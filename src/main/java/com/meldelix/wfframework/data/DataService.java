package com.meldelix.wfframework.data;

import android.content.Context;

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
 * Defines the data control interface.
 */
public interface DataService {

	/**
     * Initializes the data service.
     *
     * @param context The application context.
     * @param dbFilename  The database file name.
     * @param dbVersion The database version.
     */
	public void init(Context context, String userId, String dbFilename, int dbVersion);

	/**
	 * Saves a user and optionally makes it current.
	 * @param user The user to save.
	 * @param current Whether the save is the current user.
	 * @return true on success
	 */
	public boolean saveUser(User user, boolean current);

	/**
	 * Saves the given user data for the current user.
	 * @param user The user data to save.
	 */
	public void saveCurrentUser(User user);

	/**
	 * Updates local stats for the current user.
	 */
	public void updateUserStats(long numberOfTiles, long totalScore, long timePlayed, Map<String, String> numberOfWords, Map<String, String> longestWord);

	/**
	 * Saves a list of opponents to the cache.
	 * @param opponents List of opponents
	 */
	public void saveOpponents(List<NamedCount> opponents);

	/**
	 * Records a daily report for the given date of the current user.
	 */
	public void recordDailyActivity(Date date, long averageScore, long totalScore);

	/** Deletes the current user */
	public void deleteCurrentUser();

	/**
	 * Updates the current user with the date of the last sync.
	 * @param lastSyncDate the last date the user was synced
	 */
	public void setLastSyncDate(Date lastSyncDate);

	/**
	 * Updates the user's sharing settings.
	 */
	public void updateUserSharing(String twitterInviteText, String twitterInviteBrag, String twitterBragText, boolean findSomeoneNewEnabled, boolean leaderboardsShowMeInGlobalEnabled);

	/**
	 * Updates a field of the given user.
	 * @param userId The user identifier.
	 * @param newToken  The new value.
	 */
	public void updateUserField(long userId, String newToken);

	/**
	 * Updates the user's facebook stuff
	 */
	public void updateUserInfo(long userId, String fbName, String fbFeed, String fbInviteFeed, String fbUid, String fbTrait);

	/**
	 * Updates user details.
	 * @param userId User ID
	 * @param userLevel User level
	 * @param userName User name
	 * @param emailAddress Email address
	 */
	public void updateUserProfile(long userId, long userLevel, String userName, String emailAddress, Date reactivationDate);

	/**
	 * Clears the chat for a given game.
	 * @param gameId The game identifier
	 */
	public void clearChatForGame(long gameId);

	/**
	 * Finds a user by the given identifier
	 * @param facebookId The identifier
	 * @return The user
	 */
	public User findUser(long facebookId);

	/**
	 * Gets a list of users with the given IDs
	 * @param userIds The IDs
	 * @return The list of users
	 */
	public List<User> getUsers(List<Long> userIds);

	/**
	 * Loads the user with the given ID
	 * @param userId The ID
	 * @return The user
	 */
	public User loadUser(long userId);

	/**
	 * Gets the user with the given ID
	 * @param userId The ID
	 * @return The user
	 */
	public User getUser(long userId);

	/** Gets a list of all of the users */
	public List<User> getAllUsers();

	/** Set the game label */
	public void setGameLabel(long gameId, String label);

	/**
	 * Updates a game's record.
	 * @param gameId The game's identifier.
	 */
	public void updateGame(long gameId, long updatedRulesId, DisplayState displayState, Date updatedAt, long messageCount, String opponentDisplayString, String sGameString);

	/**
	 * Updates a game's record with the game data.
	 * @param gameId The game's identifier.
	 * @param gameData The game data.
	 */
	public void updateGameData(long gameId, String gameData);

	/**
	 * Mark game finished.
	 * @param gameId The game's identifier.
	 */
	public void setGameFinished(long gameId);
	
	/**
	 * Deletes a game.
	 * @param gameId The game identifier.
	 */
	public void deleteGame(long gameId);

	/**
	 * Checks for pending games.
	 * @return true if there are pending games.
	 */
	public boolean hasPendingGames();

	/**
	 * Gets the current user.
	 * @return User object or null.
	 */
	public User getCurrentUser();

	/**
	 * Checks that the current user is valid.
	 *
	 * @return Whether the current user is valid.
	 */
	public boolean hasCurrentUser();

	/** Clears the current session. */
	public void clearSession();

	/**
	 * Saves a game.
	 * @param game The game to save.
	 * @return true on success
	 */
	public boolean saveGame(Game game);

	/**
	 * Gets a game by its identifier.
	 * @param gameId The game's identifier
	 * @return Game object or null
	 */
	public Game getGameById(long gameId);

	/**
	 * Gets a game by its identifier.
	 * @param gameId The game identifier.
	 * @return Game object or null.
	 */
	public Game getGame(long gameId, boolean loadObjects);

	/**
	 * Gets all of the games
	 * @return The list of games
	 */
	public List<Game> getAllGames();

	/**
	 * Saves a move to local storage.
	 * @param move The move to save.
	 * @return true on success
	 */
	public boolean saveMove(Move move);

	/**
	 * Gets a list of moves for a given game
	 * @param gameId The game identifier.
	 * @return The list of moves
	 */
	public List<Move> getMovesForGame(long gameId);

	/**
	 * Saves a chat message to local storage.
	 * @param chatMessage The ChatMessage object.
	 * @return true on success
	 */
	public boolean saveChatMessage(ChatMessage chatMessage, boolean encode);

	/** Gets a chat message for the chat message id*/
	public ChatMessage getChatMessage(long chatMessageId);

	/**
	 * Gets a chat messages for the given game
	 * @param gameId Game identifier
	 * @return List of chat messages
	 */
	public List<ChatMessage> getChatMessages(long gameId);

	/**
	 * Deletes a chat message.
	 * @param id The ID of the message to delete.
	 */
	public void deleteChatMessage(int id);

	/**
	 * Deletes messages by ID from local storage.
	 * @param ids The list of identifiers to delete.
	 */
	public void deleteChatMessages(List<Integer> ids);

	/**
	 * Gets a move by its ID.
	 * @param moveId The ID
	 * @return The move
	 */
	public Move getMoveById(long moveId);

	/**
	 * Gets a move for the given game and move count.
	 * @param gameId The game identifier.
	 * @param moveCount The move count.
	 * @return Move object or null
	 */
	public Move getMove(long gameId, int moveCount);

	/**
	 * @param gameId The game identifier
	 * @return The game's stored move with the highest index, or null
	 */
	public Move getLastMove(long gameId);

	/**
	 * Checks whether the given game has a move.
	 * @param gameId The game identifier
	 * @return Whether a move exists
	 */
	public boolean hasMove(long gameId);

	/**
	 * Gets the next move for the given game
	 * @param gameId The game identifier
	 * @return The move
	 */
	public Move getNextMove(long gameId);

	/**
	 * Removes the game's local move (the one getNextMove returns) and every move after it.
	 * @param gameId The game identifier
	 */
	public void clearLocalMove(long gameId);

	/**
	 * Sets a move's status.
	 * @param gameId The game identifier.
	 * @param moveStatus The move's status.
	 */
	public void setMoveStatus(long gameId, int moveStatus);

	/*
	 * Update a move
	 *
	 * @param gameId The game identifier.
	 * @param moveCount The move count.
	 * @param moveId The move's identifier.
	 * @param completedAt The date the move was completed
	 */
	public void updateMove(long gameId, int moveCount, long moveId, Date completedAt);

	/** Gets a list of all the opponents */
	public List<NamedCount> getAllOpponents();

	/** Gets an opponent from the database cache */
	public NamedCount getOpponent(String name);

	/** Saves an inventory of game products */
	public void saveInventory(List<GameProduct> productList, long timestamp);

	/** Gets a list of game products from the inventory */
	public List<GameProduct> getInventory(long afterTime, long beforeTime);

	/** Run an action in a database transaction */
	public void runInTransaction(Runnable block);

	/** Deletes the given users from the database */
	public void deleteUsers(List<Long> userIds);

	/** Deletes the given games from the database */
	public void deleteGames(Set<Long> gameIds);

	/**
	 * Gets the general settings
	 * @return Settings
	 */
	public RetryState getSettings();

	/**
	* Saves the current general settings
	* @param state Settings to be used
	*/
	public void saveSettings(RetryState state);

	/** Updates the user's name */
	public void updateUserName(long userId, String name);

    /** Clears the game, move and chat data. */
    public void clearGameData();

    /** Clears the game, move, chat and user data. */
    public void clearAllData();

    /** Resets all data managers. */
    public void resetAllData();

    /** Refreshes all data managers. */
    public void refreshAllData();

    /** Dispatches a database upgrade to all data managers. */
    public void dispatchProgress(int oldVersion, int newVersion);
}
