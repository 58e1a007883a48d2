package com.meldelix.words_intl.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.DatabaseListener;
import com.meldelix.toybox.utils.DatabaseManager;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.words_intl.R;
import com.meldelix.words_intl.board.Word;
import com.meldelix.words_intl.suggestions.DefaultWordsGameManager;
import com.meldelix.words_intl.suggestions.MatchState;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WordsFrameworkUpgrader
{
   private static final WordsFrameworkUpgrader instance = new WordsFrameworkUpgrader();

   private static boolean forceUpgrade = false;

   private final DatabaseListener dbListener = new DatabaseListener()
   {
      @Override
      public final void onCreate()
      {}

      @Override
      public final void onUpgrade(int oldVersion, int newVersion)
      {
         // Only a version 1 schema gets the extra columns that the readers below expect, for
         // example fbUid and wordGameLastActiveAt.
         if (oldVersion == 1)
         {
            addLegacyColumns();
         }
      }
   };

   // Callbacks
   Callback<Void> callback;
   Thread upgradeThread;
   final LifecycleCallback syncListener = new LifecycleCallback()
   {
      // A ready signal is handled like a failure: games and sync state are cleared, and the
      // callback gets an error.
      @Override
      public final void onReady()
      {
         finish(true);
      }

      @Override
      public final void onSuccess()
      {
         // Both outcomes mark the upgrade complete; the data store has already written the data.
         finish(false);
      }

      // Notifies the callback at most once, because it is cleared right after use.
      private void finish(boolean hasFailure)
      {
         markUpgradeCompleted();
         if (hasFailure)
         {
            ServiceLocator.getConfigStore().clearGameData();
            ServiceLocator.getConfigStore().clearSession();
            com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);
            if(callback != null)
            {
               callback.onError(ErrorCode.UnexpectedFailure, "Unexpected failure");
               clearCallback();
            }
         }
         else if (callback != null)
         {
            callback.onSuccess(null);
            clearCallback();
         }
      }

      @Override
      public final void onFailure()
      {
         finish(true);
      }

      @Override
      public final void onDismiss()
      {}
   };

   private WordsFrameworkUpgrader() {}

   /**
    * Returns "" when the column is missing or the read throws. It returns null when the column
    * holds SQL NULL, which is why callers still check for null.
    */
   private static String readString(Cursor cursor, String columnName)
   {
      String str = "";
      try
      {
         str = cursor.getString(cursor.getColumnIndex(columnName));
      }
      catch (Exception e)
      {

      }
      return str;
   }

   /**
    * Returns 0 when the column is missing or cannot be read.
    */
   private static int readInt(Cursor cursor, String columnName)
   {
      int value = 0;
      try
      {
         value = cursor.getInt(cursor.getColumnIndex(columnName));
      }
      catch (Exception e)
      {

      }
      return value;
   }

   /**
    * The value is stored as text and parsed. A missing, null or non-numeric value yields 0.
    */
   static long readLong(Cursor cursor, String columnName)
   {
      long value = 0;
      try
      {
         String strValue = cursor.getString(cursor.getColumnIndex(columnName));
         if (strValue != null)
         {
            value = Long.valueOf(strValue);
         }
      }
      catch (Exception e)
      {

      }
      return value;
   }

   /**
    * Migrates active games and returns the highest server id of all games.
    *
    * @param activeServerIds The server ids of the games to migrate
    * @return The highest server id of all active games
    */
   static long migrateGames(Set<Long> activeServerIds)
   {
      long highestGameServerId = 0;
      for (long gameServerId: activeServerIds)
      {
         Cursor cursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM Game WHERE serverID = " + gameServerId, null);
         while (cursor.moveToNext())
         {
            int gameId = readInt(cursor, "serverID");
            int opponentServerId = readInt(cursor, "opponentServerID");
            int userId = readInt(cursor, "createdByUserID");
            long startDate = readLong(cursor, "createdAt2");
            String opponentName = readString(cursor, "inviteeName");
            // The legacy store keeps absent names as the text "null".
            if (opponentName == null || opponentName.equals("null"))
            {
               opponentName = "<unknown>";
            }
            int displayState = readInt(cursor, "displayState");
            int wordLoaderId = readInt(cursor, "randomSeed");
            boolean isMatchmaking = displayState == DisplayState.Matchmaking.getValue();
            if (gameId > 0)
            {
               // A zero opponent id means there is no opponent, for example in matchmaking. In
               // that case no user row is created.
               if (opponentServerId != 0)
               {
                  // Lookup the old user
                  User opponent = ServiceLocator.getConfigStore().getUser(opponentServerId);
                  if (opponent == null)
                  {
                     // Create a temporary
                     ServiceLocator.getConfigStore().saveUser(new User(opponentServerId, opponentName), false);
                  }
                  else
                  {
                     // An existing user's name overrides the invitee name stored on the legacy
                     // game.
                     opponentName = opponent.getName();
                  }
               }
               ServiceLocator.getConfigStore().saveGame(new Game(gameId, new Date(startDate), userId, opponentServerId, opponentName, -1L, null, null, null, isMatchmaking, isMatchmaking, wordLoaderId, null));
            }
            // Save the highest one
            if (gameId > 0 && gameId > highestGameServerId)
            {
               highestGameServerId = gameId;
            }
         }
         cursor.close();
      }
      return highestGameServerId;
   }

   /**
    * Migrates chat messages and returns the highest server id of all chats.
    *
    * @param activeServerIds The server ids of the games whose chat messages are migrated
    * @param currentUserId The server id of the current user
    * @return The highest server id of all chat messages
    */
   static long migrateChatMessages(Set<Long> activeServerIds, long currentUserId)
   {
      long highestChatId = 0;
      for (long gameServerId: activeServerIds)
      {
         Cursor cursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM ChatMessage WHERE chatSessionId = " + gameServerId, null);
         while (cursor.moveToNext())
         {
            long serverId = readLong(cursor, "serverID");
            String message = URLDecoder.decode(readString(cursor, "message"));
            long createdDate = readLong(cursor, "createdAt");
            int messageCode = readInt(cursor, "code");
            int messageUserId = readInt(cursor, "userID");
            int chatSessionId = readInt(cursor, "chatSessionId");
            // Messages without an id or creation date are skipped. A skipped message with a
            // positive id still raises the highest id.
            if (serverId > 0 && createdDate > 0)
            {
               // The flag passed with the message is true for code 1 or for messages sent by the
               // current user.
               ServiceLocator.getConfigStore().saveChatMessage(new ChatMessage(serverId, message, messageUserId, new Date(createdDate), messageCode, chatSessionId), messageCode == 1 || messageUserId == currentUserId);
            }
            // Save the highest one
            if (serverId > 0 && serverId > highestChatId)
            {
               highestChatId = serverId;
            }
         }
         cursor.close();
      }
      return highestChatId;
   }

   /**
    * Migrates active moves and returns the highest server id of all moves.
    *
    * @param activeServerIds The server ids of the games whose moves are migrated
    * @return The highest server id of all moves
    */
   static long migrateMoves(Set<Long> activeServerIds)
   {
      long highestMoveId = 0L;
      for (long gameId: activeServerIds)
      {
         Cursor cursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM Move WHERE gameID = " + gameId, null);
         while (cursor.moveToNext())
         {
            int fromX = readInt(cursor, "x1");
            int fromY = readInt(cursor, "y1");
            int toX = readInt(cursor, "x2");
            int toY = readInt(cursor, "y2");
            int promoted = readInt(cursor, "promoted");
            int gameServerId = readInt(cursor, "gameID");
            long serverId = readLong(cursor, "serverID");
            long startDate = readLong(cursor, "createdAt2");
            int index = readInt(cursor, "moveIndex");
            String word = readString(cursor, "text");
            int checkSum = readInt(cursor, "boardChecksum");
            long userServerId = readInt(cursor, "userID");
            // As with chats, a move skipped for a zero date can still set the highest move id.
            if (serverId > 0 && startDate > 0)
            {
               ServiceLocator.getConfigStore().saveMove(new Move(serverId, gameServerId, new Date(startDate), userServerId, index, fromX, toX, fromY, toY, promoted, word, checkSum));
            }
            // Save the highest one
            if (serverId > 0 && serverId > highestMoveId)
            {
               highestMoveId = serverId;
            }
         }
         cursor.close();
      }
      return highestMoveId;
   }

   static void migratePreferences(Context context)
   {
      // Each legacy default below applies when that key was never written.
      SharedPreferences legacyPrefs = context.getSharedPreferences("wwf_prefs", Context.MODE_PRIVATE);
      boolean soundsEnabled = legacyPrefs.getBoolean("enable_sounds", true);
      boolean notificationsEnabled = legacyPrefs.getBoolean("enable_vibration", true);
      int notificationOptionIndex = legacyPrefs.getInt("custom_poll_time", -1);
      long lastEulaId = legacyPrefs.getLong("last_eula_id", -1);
      // An id of zero or less means no EULA date is migrated.
      if (lastEulaId > 0)
      {
         ServiceLocator.getConfigStore().setLastSyncDate(new Date(lastEulaId));
      }
      RetryState retryState = new RetryState();
      retryState.setPending(soundsEnabled);
      retryState.setEnabled(notificationsEnabled);
      // A stored index is kept only if it falls inside the option titles array. With 3 titles,
      // only 0 to 2 are accepted, and the default -1 keeps the RetryState default.
      if (notificationOptionIndex >= 0 && notificationOptionIndex <= context.getResources().getStringArray(R.array.notification_option_titles).length - 1)
      {
         retryState.setRetryCount(notificationOptionIndex);
      }
      ServiceLocator.getConfigStore().saveSettings(retryState);
   }

   static void migrateUser()
   {
      Cursor cursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM User", null);
      while (cursor.moveToNext())
      {
         int serverId = readInt(cursor, "serverID");
         String signature = readString(cursor, "encodedAuthentication");
         // The legacy table stores a missing signature as the text "null".
         if (signature != null && "null".equals(signature))
         {
            signature = null;
         }
         String handle = readString(cursor, "name");
         handle = handle == null ? "" : URLDecoder.decode(handle);
         long lastSeenDate = readLong(cursor, "createdAt2");
         String email = readString(cursor, "notificationEmail");
         long facebookId = readLong(cursor, "fbUid");
         String facebookFeedId = readString(cursor, "facebookFeedID");
         if (facebookFeedId == null)
         {
            facebookFeedId = "";
         }
         else
         {
            facebookFeedId = URLDecoder.decode(facebookFeedId);
         }
         String facebookInviteFeedId = readString(cursor, "facebookInviteFeedID");
         if (facebookInviteFeedId == null)
         {
            facebookInviteFeedId = "";
         }
         else
         {
            facebookInviteFeedId = URLDecoder.decode(facebookInviteFeedId);
         }
         long lastActivityDate = readLong(cursor, "wordGameLastActiveAt");
         // Rows without a positive server id are not migrated.
         if (serverId > 0)
         {
            User user = new User(serverId, email, handle, "", new Date(lastSeenDate), new HashMap<String, Object>(), new Date(lastActivityDate), facebookId, null, null, null, facebookFeedId, facebookInviteFeedId, null, null, null, null, null, -1, false, false, null);
            user.setSignature(signature);
            // The second argument is true only for a user who has a signature.
            ServiceLocator.getConfigStore().saveUser(user, signature != null);
         }
      }
      cursor.close();
   }

   /**
    * Clears the pending callback.
    */
   private void clearCallback()
   {
      callback = null;
   }

   static void clearThread(WordsFrameworkUpgrader upgrader)
   {
      upgrader.upgradeThread = null;
   }

   static Set<Long> loadActiveGameIds()
   {
      Set<Long> ids = new HashSet<Long>();
      // Hidden games are left out. The set removes duplicate ids.
      Cursor cursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM Game WHERE displayState <> " + DisplayState.Hidden.getValue(), null);
      while (cursor.moveToNext())
      {
         // The id is read as an int and widened to long.
         long serverId = readInt(cursor, "serverID");
         // Don't migrate temporary or unknown game server ids
         if (serverId > 0)
         {
            ids.add(serverId);
         }
      }
      cursor.close();
      return ids;
   }

   // Static actions

   static void addLegacyColumns()
   {
      // All statements share one try block, so the first failure, such as a column that already
      // exists, skips the remaining ones and is only logged.
      try
      {
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE Game ADD COLUMN opponentFbUid INTEGER;");
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE User ADD COLUMN fbUid TEXT;");
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE User ADD COLUMN facebookName TEXT;");
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE User ADD COLUMN userPromptedToEnterNameAt TEXT;");
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE User ADD COLUMN wordGameLastActiveAt TEXT;");
         DatabaseManager.getInstance("OldWWFDb").executeSqlStatement("ALTER TABLE User ADD COLUMN facebookInviteFeedID TEXT;");
      }
      catch (Exception e)
      {
         Log.e("WordsFrameworkUpgrader", "error on updateToVersion2 " + e);
      }
   }

   // Upgrade interface
   
   /**
    * Asynchronously starts a database upgrade and sync (iff legacy user exists).
    * 
    * @param context The current context
    * @param callback The callback for completion or failure
    */
   public static void startUpgrade(final Context context, Callback<Void> callback)
   {
      instance.startUpgradeThread(context, callback);
   }

   /**
    * Synchronously returns if the current user needs to be migrated from the legacy database.
    * 
    * @param context The current context
    * @return Returns true if the current user needs to be migrated.
    */
   public static boolean needsMigration(Context context)
   {
      return instance.prepareLegacyDb(context);
   }

   /**
    * Returns true if an upgrade is still in progress.
    * 
    * @return True if upgrade is still in progress
    */
   public static boolean isUpgrading()
   {
      return instance.isUpgradeInProgress();
   }

   /**
    * Opens the legacy database, unless the upgrade was already completed, and checks it for a legacy user.
    * 
    * @param context The current context
    * @return True iff legacy user exists and app should be upgraded
    */
   final synchronized boolean prepareLegacyDb(Context context)
   {
      // Check if we need to do an upgrade or already completed it.
      if(!forceUpgrade  && (com.meldelix.toybox.ServiceLocator.getReporter().getBoolean("v450UpgradeWasCompleted", Boolean.FALSE))) 
      {
         return false;
      }
      // The legacy database is registered and opened only once per process. Schema version 2 makes
      // a version 1 file go through dbListener.onUpgrade.
      if (DatabaseManager.getInstance("OldWWFDb") == null)
      {
         DatabaseManager.initialize("OldWWFDb", context, "wwf.sqlite", 2, dbListener);
         DatabaseManager.getInstance("OldWWFDb").openDatabase();
      }
      return hasLegacyUser();
   }

   private static List<Move> filterActive(List<Move> allMoves)
   {
      List<Move> activeMoves = new ArrayList<Move>();
      // Keeps the input order, so chronological sorting done earlier is preserved.
      for (Move move: allMoves)
      {
         // Exclude unsaved moves from active set
         if (!move.isUnsaved())
         {
            activeMoves.add(move);
         }
      }
      return activeMoves;
   }

   /**
    * @param state The match state whose game is updated in the data store.
    */
   protected static void saveGame(MatchState state)
   {
      // In friends mode, the opponent name is overwritten with the current tile's word text, or ""
      // when there is no tile.
      if (state.isFriendsMode())
      {
         Word currentTile = state.getCurrentTile();
         String currentWord = currentTile != null ? currentTile.getWordText() : "";
         ServiceLocator.getConfigStore().setGameLabel(state.getVersion(), currentWord);
      }
      ServiceLocator.getConfigStore().updateGame(state.getVersion(), -1L, state.getBoard(), state.getLastUpdate(), -1L, null, state.getPlayerId());
   }

   /**
    * Returns a match state for a given game identifier. Please note that the saved moves also get loaded.
    *
    * @param context The current context
    *
    * @param gameId the identifier of the desired game
    *
    * @return a saved match state, or null if the identifier has not been found
    */
   protected static MatchState loadGame(Context context, long gameId)
   {
      MatchState state = null;
      Game game = ServiceLocator.getConfigStore().getGameById(gameId);
      // Returns null when the data store has no game with this id. The upgrade loop skips such
      // ids.
      if (game != null)
      {
         final List<Move> savedMoves = ServiceLocator.getConfigStore().getMovesForGame(gameId);

         final List<Move> unsavedMoves = new ArrayList<Move>();
         // Sorting happens before the split, so both move lists stay in chronological order.
         Collections.sort(savedMoves, Move.CHRONOLOGICAL);
         for (Move m: savedMoves)
         {
            if (m.isUnsaved())
            {
               unsavedMoves.add(m);
            }
         }
         List<Move> activeMoves = filterActive(savedMoves);
         state = new DefaultWordsGameManager(context, game, activeMoves, unsavedMoves);
      }
      return state;
   }

   /**
    * Synchronously returns true while an upgrade thread or callback is pending.
    * 
    * @return True if the upgrade is in progress
    */
   private synchronized boolean isUpgradeInProgress()
   {
      return upgradeThread != null || callback != null;
   }

   /**
    * Asynchronously starts the upgrade thread to preserve user data and sync with server.
    */
   private synchronized void startUpgradeThread(final Context context, final Callback<Void> callback)
   {
      // isUpgradeInProgress relies on the callback being non-null, so a null callback is rejected.
      if (callback == null)
      {
         throw new IllegalArgumentException("Upgrade requires a callback");
      }
      
      // A second call while an upgrade is pending is ignored, and its callback is never invoked.
      if (!instance.isUpgradeInProgress())
      {
         this.callback = callback;
         upgradeThread = new Thread(new Runnable()
         {
            @Override
            public final void run()
            {
               try
               {
                  // Returns false when the upgrade is already marked complete or no legacy user
                  // with a signature exists. The flag is then set so later launches skip the
                  // legacy database.
                  if (!prepareLegacyDb(context))
                  {
                     // Don't clear the games since no upgrade was performed
                     markUpgradeCompleted();
                     WordsFrameworkUpgrader.this.callback.onSuccess(null);
                     clearCallback();
                     return;
                  }
                  // Wipes the current store before anything is copied, so migrated rows never mix
                  // with existing ones. Any exception after this point goes to the catch block,
                  // which clears games and the sync store again.
                  ServiceLocator.getConfigStore().clearAllData();

                  // Migrate old data.
                  migrateUser();

                  // Migrating the user must leave a current user, because the sync store and chat
                  // migration both read it. Throwing here sends the run to the failure cleanup.
                  if (!ServiceLocator.getMainModel().hasCurrentUser())
                  {
                     throw new IllegalStateException("No current user detected after upgrade.");
                  }

                  ServiceLocator.getDataStore().setSession(ServiceLocator.getMainModel().getCurrentUser());

                  // The same active id set drives games, moves and chats, so hidden games and
                  // games with an id of zero or less are left out of all three.
                  Set<Long> activeIds = loadActiveGameIds();
                  long maxGameId = migrateGames(activeIds);
                  long maxMoveId = migrateMoves(activeIds);
                  long maxChatMessageId = migrateChatMessages(activeIds, ServiceLocator.getMainModel().getCurrentUser().getId());


                  // Save all active games
                  for (Long gameId: activeIds)
                  {
                     MatchState state = loadGame(context, gameId);
                     if (state != null)
                     {
                        saveGame(state);                           
                     }
                  }

                  // Set server times for all games based on migrated data
                  ServiceLocator.getConfigStore().recordDailyActivity(new Date(maxGameId), maxChatMessageId, maxMoveId);

                  // Update the user preferences based on old data
                  migratePreferences(context);

                  RetryState retryState = ServiceLocator.getMainModel().getSnapshot();
                  retryState.setRegistered(false);
                  retryState.setSuspended(true);
                  ServiceLocator.getMainModel().saveSnapshot(retryState);

                  // Sync with the server when online
                  if (com.meldelix.toybox.ServiceLocator.getNetworking().isConnected())
                  {
                     com.meldelix.toybox.ServiceLocator.getNetworking().openDialogOptional(context, syncListener, true);
                  }
                  else
                  {
                     markUpgradeCompleted();
                     if (WordsFrameworkUpgrader.this.callback != null)
                     {
                        WordsFrameworkUpgrader.this.callback.onSuccess(null);
                        clearCallback();
                     }
                  }
               }
               catch (Exception ex)
               {
                  ServiceLocator.getConfigStore().clearGameData();
                  ServiceLocator.getConfigStore().clearSession();
                  com.meldelix.toybox.ServiceLocator.getReporter().putLong("LastSync", 0L);

                  markUpgradeCompleted();
                  if (WordsFrameworkUpgrader.this.callback != null)
                  {
                     WordsFrameworkUpgrader.this.callback.onError(ErrorCode.UnexpectedFailure, ex.getLocalizedMessage());
                     clearCallback();
                  }
               }
               finally
               {
                  // Runs on every path, including the early return. If the sync reports back after
                  // this thread ends, only the callback keeps isUpgradeInProgress true.
                  clearThread(WordsFrameworkUpgrader.this);
               }
            }
         });
         upgradeThread.start();
      }
   }

   /**
    * Mark 450 upgrade as completed.
    */
   static void markUpgradeCompleted()
   {
      com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("v450UpgradeWasCompleted", true);
   }

   /**
    * Mark 450 upgrade as failed.
    */
   private static void markUpgradeFailed()
   {
      com.meldelix.toybox.ServiceLocator.getReporter().putBoolean("v450UpgradeWasCompleted", false);
   }

   /**
    * Returns true iff there's a legacy user active that needs migration.
    * 
    * @return True iff there's a legacy user active that needs migration.
    */
   private static boolean hasLegacyUser()
   {
      boolean hasLegacy = false;
      try
      {
         // Check whether the legacy User table exists
         Cursor userCursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT name FROM sqlite_master WHERE type='table' AND name='User'", null);

         // With no legacy User table there is nothing to migrate, so the upgrade is marked
         // complete right away.
         if (userCursor.getCount() == 0)
         {
            // Legacy User table doesn't exist, don't need to do upgrade logic
            markUpgradeCompleted();
            userCursor.close();
         }
         else
         {
            userCursor.close();

            userCursor = DatabaseManager.getInstance("OldWWFDb").getCursor("SELECT * FROM User WHERE encodedAuthentication NOT NULL", null);
            while (userCursor.moveToNext())
            {
               String signature = readString(userCursor, "encodedAuthentication");
               // Rows that store the literal text "null" count as having no signature.
               if (signature == null || "null".equals(signature))
               {
                  continue;
               }
               hasLegacy = true;
               break;
            }
            userCursor.close();
         }
      }
      catch (Exception e)
      {
         // Reading the legacy database failed
         markUpgradeFailed();
      }
      return hasLegacy;
   }
}
