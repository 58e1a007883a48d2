/*
 * Stores users in the "users" table and keeps an in-memory map of users loaded by user id in front
 * of it. toContentValues turns a User into a row and readUser turns a row back into a User.
 * getUserById checks the map first, falls back to the base table lookup, and caches any user it
 * finds. Each partial update evicts that user's entry, collects only the columns it means to
 * change into a string map and passes it to updateFields, so the next getUserById reloads the row.
 * Every access to the map is synchronized on the map itself; the facebook-id queries read the
 * table directly and never touch the map.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.wfframework.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UserCache
  extends BaseTable
{
  /**
   * Keyed by user_id, not by the row's pk. Only getUserById adds entries; updates, deletes, drops
   * and clearNewFlag remove them.
   */
  private Map<Long, User> usersById = new HashMap();
  
  @Override
  protected final ContentValues toContentValues(Entity entity)
  {
    User user = (User)entity;
    ContentValues values = new ContentValues();
    values.put("user_id", Long.valueOf(user.getId()));
    values.put("email_address", escapeQuotes(user.getEmail()));
    values.put("name", escapeQuotes(user.getName()));
    values.put("phone_number", escapeQuotes(user.getPhoneNumber()));
    values.put("created_at", DateUtils.formatDate(user.getCreatedAt()));
    values.put("encoded_authentication", user.getSignature());
    values.put("last_signed_eula_date", DateUtils.formatDate(user.getLastSignedEulaDate()));
    values.put("user_xp", Long.valueOf(user.getXp()));
    values.put("user_level", Long.valueOf(user.getLevel()));
    values.put("user_coin", Long.valueOf(user.getCoin()));
    values.put("extended_user_data", serializeMap(user.getExtendedData()));
    values.put("recent_opponents", serializeMap(user.getRecentOpponents()));
    values.put("last_sync_game_date", DateUtils.formatDate(user.getLastSyncGameDate()));
    values.put("last_sync_chat_message_id", Long.valueOf(user.getLastChatMessageId()));
    values.put("last_sync_move_id", Long.valueOf(user.getLastSyncMoveId()));
    values.put("last_game_active_date", DateUtils.formatDate(user.getLastGameActiveDate()));
    values.put("facebook_id", Long.valueOf(user.getFacebookId()));
    if (user.getFacebookName() != null) {
      values.put("facebook_name", user.getFacebookName());
    }
    values.put("trait", user.getFacebookBragFeed());
    values.put("trait_ztrack", user.getFacebookRequestFeed());
    values.put("facebook_feed", user.getFacebookShareFeed());
    values.put("facebook_invite_feed", user.getFacebookInviteFeed());
    // This flag is stored as a Boolean, while the two flags below are stored as the strings "true"
    // or "false". readUser reads each form back in its own way.
    values.put("facebook_is_new", Boolean.valueOf(user.isFacebookNew()));
    values.put("twitter_invite_text", user.getTwitterInviteText());
    values.put("twitter_invite_brag", user.getTwitterInviteLink());
    values.put("twitter_brag_text", user.getTwitterBragText());
    values.put("twitter_brag_link", user.getTwitterBragLink());
    if (user.getCustomData() != null) {
      values.put("custom_data", serializeMap(user.getCustomData()));
    }
    values.put("custom_server_dialog", user.getSerializedCustomDialog());
    values.put("word_game_active_game_count", Integer.valueOf(user.getActiveGames()));
    // Boolean.toString gives "true" or "false", which readUser parses back with Boolean.valueOf.
    values.put("find_someone_new_enabled", Boolean.toString(user.isFindSomeoneNew()));
    values.put("leaderboards_show_me_in_global_enabled", Boolean.toString(user.isLeaderboardShowMeInGlobal()));
    values.put("reactivation_date", DateUtils.formatDate(user.getReactivationDate()));
    return values;
  }
  
  @Override
  protected final Entity fromCursor(Cursor cursor)
  {
    // Rows come back only through readUser, so any column added to the table must also be read
    // there to reach the User.
    return readUser(cursor);
  }
  
  @Override
  public final Entity findByKey(long userId)
  {
    // Sends key lookups through the cache. getUserById calls super.findByKey, which keeps this
    // override from calling itself again.
    return getUserById(userId);
  }
  
  public final void createTable()
  {
    // user_id is the only column registered with true as the last argument, and
    // getPrimaryKeyColumn also names it. Each column added here that also appears in onUpgrade
    // uses the same type code in both places.
    getDatabase().createTable("users");
    getDatabase().addColumnWithType("user_id", "users", 7, true);
    getDatabase().addColumnWithType("email_address", "users", 5, false);
    getDatabase().addColumnWithType("name", "users", 5, false);
    getDatabase().addColumnWithType("phone_number", "users", 5, false);
    getDatabase().addColumnWithType("created_at", "users", 4, false);
    getDatabase().addColumnWithType("last_signed_eula_date", "users", 4, false);
    getDatabase().addColumnWithType("encoded_authentication", "users", 5, false);
    getDatabase().addColumnWithType("custom_data", "users", 5, false);
    getDatabase().addColumnWithType("user_xp", "users", 7, false);
    getDatabase().addColumnWithType("user_level", "users", 7, false);
    getDatabase().addColumnWithType("user_coin", "users", 7, false);
    getDatabase().addColumnWithType("extended_user_data", "users", 5, false);
    getDatabase().addColumnWithType("recent_opponents", "users", 5, false);
    getDatabase().addColumnWithType("last_sync_game_date", "users", 4, false);
    getDatabase().addColumnWithType("last_sync_chat_message_id", "users", 7, false);
    getDatabase().addColumnWithType("last_sync_move_id", "users", 7, false);
    getDatabase().addColumnWithType("last_game_active_date", "users", 4, false);
    getDatabase().addColumnWithType("facebook_id", "users", 7, false);
    getDatabase().addColumnWithType("facebook_feed", "users", 5, false);
    getDatabase().addColumnWithType("facebook_invite_feed", "users", 5, false);
    getDatabase().addColumnWithType("facebook_name", "users", 5, false);
    getDatabase().addColumnWithType("trait", "users", 5, false);
    getDatabase().addColumnWithType("trait_ztrack", "users", 5, false);
    getDatabase().addColumnWithType("facebook_is_new", "users", 2, false);
    getDatabase().addColumnWithType("twitter_invite_text", "users", 5, false);
    getDatabase().addColumnWithType("twitter_invite_brag", "users", 5, false);
    getDatabase().addColumnWithType("twitter_brag_text", "users", 5, false);
    getDatabase().addColumnWithType("twitter_brag_link", "users", 5, false);
    getDatabase().addColumnWithType("custom_server_dialog", "users", 5, false);
    getDatabase().addColumnWithType("word_game_active_game_count", "users", 1, false);
    getDatabase().addColumnWithType("find_someone_new_enabled", "users", 5, false);
    getDatabase().addColumnWithType("leaderboards_show_me_in_global_enabled", "users", 5, false);
    getDatabase().addColumnWithType("reactivation_date", "users", 4, false);
  }
  
  private static User readUser(Cursor cursor)
  {
    // "pk" is not added by createTable. The value becomes the User's primary key, which deleteByPk
    // matches against.
    int pk = getIntColumn(cursor, "pk");
    long userId = getLongColumn(cursor, "user_id");
    String email = getStringColumn(cursor, "email_address");
    String name = getStringColumn(cursor, "name");
    String phoneNumber = getStringColumn(cursor, "phone_number");
    Date createdAt = getDateColumn(cursor, "created_at");
    String signature = getStringColumn(cursor, "encoded_authentication");
    Date lastSignedEulaDate = getDateColumn(cursor, "last_signed_eula_date");
    long xp = getLongColumn(cursor, "user_xp");
    long level = getLongColumn(cursor, "user_level");
    long coin = getLongColumn(cursor, "user_coin");
    // The three map columns hold text written by serializeMap, and parseMap is applied to the
    // stored string.
    Map<String, String> extendedData = parseMap(getStringColumn(cursor, "extended_user_data"));
    Map<String, String> recentOpponents = parseMap(getStringColumn(cursor, "recent_opponents"));
    Date lastSyncGameDate = getDateColumn(cursor, "last_sync_game_date");
    long lastChatMessageId = getLongColumn(cursor, "last_sync_chat_message_id");
    long lastSyncMoveId = getLongColumn(cursor, "last_sync_move_id");
    Date lastGameActiveDate = getDateColumn(cursor, "last_game_active_date");
    long facebookId = getLongColumn(cursor, "facebook_id");
    String facebookName = getStringColumn(cursor, "facebook_name");
    String trait = getStringColumn(cursor, "trait");
    String traitZtrack = getStringColumn(cursor, "trait_ztrack");
    String facebookShareFeed = getStringColumn(cursor, "facebook_feed");
    String facebookInviteFeed = getStringColumn(cursor, "facebook_invite_feed");
    boolean facebookNew = getBooleanColumn(cursor, "facebook_is_new");
    String twitterInviteText = getStringColumn(cursor, "twitter_invite_text");
    String twitterInviteLink = getStringColumn(cursor, "twitter_invite_brag");
    String twitterBragText = getStringColumn(cursor, "twitter_brag_text");
    String twitterBragLink = getStringColumn(cursor, "twitter_brag_link");
    Map<String, String> customData = parseMap(getStringColumn(cursor, "custom_data"));
    String customDialog = getStringColumn(cursor, "custom_server_dialog");
    int wordGameActiveGameCount = getIntColumn(cursor, "word_game_active_game_count");
    // Boolean.valueOf(String) returns true only for "true", ignoring case. A null column or any
    // other text gives false.
    boolean findSomeoneNew = Boolean.valueOf(getStringColumn(cursor, "find_someone_new_enabled")).booleanValue();
    boolean leaderboardShowMeInGlobal = Boolean.valueOf(getStringColumn(cursor, "leaderboards_show_me_in_global_enabled")).booleanValue();
    Date reactivationDate = getDateColumn(cursor, "reactivation_date");
    // The constructor takes its arguments by position, and many neighbours share a type (String,
    // long, Date). Swapping two of them compiles without error and silently moves data between
    // fields.
    return new User(pk, userId, email, name, phoneNumber, signature, createdAt, lastSignedEulaDate, xp, level, coin, extendedData, recentOpponents, lastSyncGameDate, lastChatMessageId, lastSyncMoveId, lastGameActiveDate, facebookId, facebookName, trait, traitZtrack, facebookShareFeed, facebookInviteFeed, facebookNew, twitterInviteText, twitterInviteLink, twitterBragText, twitterBragLink, customData, customDialog, wordGameActiveGameCount, findSomeoneNew, leaderboardShowMeInGlobal, reactivationDate);
  }
  
  @Override
  protected final String getTableName()
  {
    return "users";
  }
  
  @Override
  protected final String[] getColumns()
  {
    // The same column list is used by the two facebook-id queries below.
    return ColumnNames.userColumns;
  }
  
  @Override
  protected final String getPrimaryKeyColumn()
  {
    return "user_id";
  }
  
  private void removeFromCache(long userId)
  {
    // Removing a key that is not present changes nothing, so calling this for an uncached user is
    // harmless.
    synchronized (usersById)
    {
      if (usersById.containsKey(Long.valueOf(userId))) {
        usersById.remove(Long.valueOf(userId));
      }
    }
  }
  
  public final User getUserById(long userId)
  {
    // The lock is released while the table is queried. Two threads that miss at the same time may
    // both query, and the later put replaces the earlier one.
    synchronized (usersById)
    {
      if (usersById.containsKey(Long.valueOf(userId))) {
        return (User)usersById.get(Long.valueOf(userId));
      }
    }
    // A null result is not cached, so a user that is absent from the table is looked up again on
    // every call.
    User user = (User)super.findByKey(userId);
    if (user != null) {
      synchronized (usersById)
      {
        usersById.put(Long.valueOf(userId), user);
      }
    }
    return user;
  }
  
  public final User getCachedUser(long userId)
  {
    // Unlike getUserById this never queries the table: it returns null for any user not already
    // cached, even if the row exists.
    synchronized (usersById)
    {
      if (usersById.containsKey(Long.valueOf(userId))) {
        return (User)usersById.get(Long.valueOf(userId));
      }
    }
    return null;
  }
  
  public final User getUserByFacebookId(long facebookId)
  {
    User user = null;
    // The id is written into the clause as a decimal literal. Only the first matching row is read,
    // and the result is not added to the cache.
    Cursor cursor = getDatabase().getCursorWithWhereClause("users", ColumnNames.userColumns, "facebook_id = " + facebookId, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
    } else {
      user = (User) readUser(cursor);
      cursor.close();
    }
    return user;
  }
  
  public final List<User> getUsersByFacebookIds(List<Long> facebookIds)
  {
    List<User> users;
    // A null or empty list returns an empty list without querying.
    if ((facebookIds == null) || (facebookIds.isEmpty())) {
      users = new ArrayList<User>(0);
    } else {
      StringBuilder whereClause = new StringBuilder();
      String[] facebookIdsString = new String[facebookIds.size()];
      // One placeholder is added per id and joined with OR, each bound to the id's string form.
      // For ids [5, 9] the clause is "facebook_id = ? OR facebook_id = ?" with arguments {"5",
      // "9"}.
      for (int i = 0; i < facebookIds.size(); i++)
      {
        facebookIdsString[i] = String.valueOf(facebookIds.get(i));
        if (i > 0) {
          whereClause.append(" OR ");
        }
        whereClause.append("facebook_id = ?");
      }
      Cursor cursor = getDatabase().getCursorWithWhereClause("users", ColumnNames.userColumns, whereClause.toString(), facebookIdsString);
      // The cursor is checked for null here, and a query with no rows also yields an empty list.
      if ((cursor == null) || (!cursor.moveToFirst())) {
        if (cursor != null) {
          cursor.close();
        }
        users = new ArrayList<User>(0);
      } else {
        users = readList(cursor);
        cursor.close();
      }
    }
    return users;
  }
  
  public final void clearNewFlag(List<Long> facebookIds)
  {
    // facebookIds must not be null, because size() is called on it directly.
    if (facebookIds.size() != 0)
    {
      synchronized (usersById)
      {
        // The cache is keyed by user id, and cached users cannot be matched by facebook id here,
        // so the whole map is dropped. This stops stale facebook_is_new values from being served
        // after the update.
        usersById.clear();
      }
      StringBuilder sql = new StringBuilder();
      sql.append("UPDATE ").append("users SET ");
      sql.append("facebook_is_new").append(" = 0");
      sql.append(" WHERE ").append("facebook_id");
      sql.append(" IN (");
      // Acts as a boolean: a comma is written before every id except the first. For ids [3, 8] the
      // statement is "UPDATE users SET facebook_is_new = 0 WHERE facebook_id IN (3,8)".
      int first = 1;
      Iterator iterator = facebookIds.iterator();
      while (iterator.hasNext())
      {
        Long facebookId = (Long)iterator.next();
        if (first == 0) {
          sql.append(",");
        }
        sql.append(facebookId);
        first = 0;
      }
      sql.append(")");
      getDatabase().executeSqlStatement(sql.toString());
    }
  }
  
  public final void updateGameStats(long userId, long userXp, long userLevel, long userCoin, Map<String, String> extendedData, Map<String, String> recentOpponents)
  {
    // The cache entry is removed before the write, so the next getUserById rereads the updated
    // row.
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    // -1 means "leave unchanged" for the three counters, and null means the same for the two maps.
    // A counter therefore cannot be set to -1 through this method.
    if (userXp != -1) {
      attributes.put("user_xp", String.valueOf(userXp));
    }
    if (userLevel != -1) {
      attributes.put("user_level", String.valueOf(userLevel));
    }
    if (userCoin != -1) {
      attributes.put("user_coin", String.valueOf(userCoin));
    }
    if (extendedData != null) {
      attributes.put("extended_user_data", serializeMap(extendedData));
    }
    if (recentOpponents != null) {
      attributes.put("recent_opponents", serializeMap(recentOpponents));
    }
    // updateFields is called even when every argument was skipped and the map is empty.
    updateFields(attributes, userId);
  }
  
  public final void updateSyncDates(long userId, Date lastSyncGameDate, long lastChatMessageId, long lastSyncMoveId)
  {
    // Through this method, a null date or a -1 id leaves that column as it was.
    updateSyncState(userId, lastSyncGameDate, lastChatMessageId, lastSyncMoveId, false);
  }
  
  public final void resetSyncDates(long userId)
  {
    // Passes reset as true, so all three sync columns are written: the date as
    // DateUtils.formatDate(null), and both ids as "-1".
    updateSyncState(userId, null, -1L, -1L, true);
  }
  
  private void updateSyncState(long userId, Date lastSyncGameDate, long lastChatMessageId, long lastSyncMoveId, boolean reset)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    // A field is written if it carries a value, or if reset is set. For example, (null, 42, -1,
    // false) writes only last_sync_chat_message_id as "42".
    if ((lastSyncGameDate != null) || (reset)) {
      attributes.put("last_sync_game_date", DateUtils.formatDate(lastSyncGameDate));
    }
    if ((lastChatMessageId != -1) || (reset)) {
      attributes.put("last_sync_chat_message_id", lastChatMessageId+"");
    }
    if ((lastSyncMoveId != -1) || (reset)) {
      attributes.put("last_sync_move_id", lastSyncMoveId+"");
    }
    updateFields(attributes, userId);
  }
  
  public final void updateEulaDate(long userId, Date eulaDate)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    // A null date still evicts the cache entry and calls updateFields with an empty map.
    if (eulaDate != null) {
      attributes.put("last_signed_eula_date", DateUtils.formatDate(eulaDate));
    }
    updateFields(attributes, userId);
  }
  
  public final void updateName(long userId, String name)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    if (name != null) {
      attributes.put("name", name);
    }
    // Both flags are always set to false, whether or not a name was given.
    attributes.put("find_someone_new_enabled", Boolean.toString(false));
    attributes.put("leaderboards_show_me_in_global_enabled", Boolean.toString(false));
    updateFields(attributes, userId);
  }
  
  public final void updateProfile(long userId, String name, String email, String phone, String facebookId, String facebookName, String trait, String traitZtrack, boolean findSomeoneNew, boolean leaderboardTopTen)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    if (name != null) {
      attributes.put("name", name);
    }
    if (email != null) {
      attributes.put("email_address", email);
    }
    if (phone != null) {
      attributes.put("phone_number", phone);
    }
    if (facebookId != null) {
      // Here the facebook id arrives as a string and is written as given, whereas
      // updateFacebookInfo takes a long and skips 0.
      attributes.put("facebook_id", facebookId);
    }
    if (facebookName != null) {
      attributes.put("facebook_name", facebookName);
    }
    if (trait != null) {
      attributes.put("trait", trait);
    }
    if (traitZtrack != null) {
      attributes.put("trait_ztrack", traitZtrack);
    }
    // The two boolean flags are always written, because primitives have no "unchanged" value. The
    // leaderboardTopTen argument is stored under leaderboards_show_me_in_global_enabled.
    attributes.put("find_someone_new_enabled", Boolean.toString(findSomeoneNew));
    attributes.put("leaderboards_show_me_in_global_enabled", Boolean.toString(leaderboardTopTen));
    updateFields(attributes, userId);
  }
  
  public final void updateFacebookName(long userId, String facebookName)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    if (facebookName != null) {
      attributes.put("facebook_name", facebookName);
    }
    updateFields(attributes, userId);
  }
  
  public final void updateFacebookInfo(long userId, long facebookId, String inviteDialogJson, String shareDialogJson, Date reactivationDate)
  {
    removeFromCache(userId);

    Map<String, String> attributes = new HashMap<>();
    // A facebook id of 0 means "leave unchanged".
    if (facebookId != 0) {
      attributes.put("facebook_id", Long.toString(facebookId));
    }
    if (inviteDialogJson != null) {
      attributes.put("facebook_invite_feed", inviteDialogJson);
    }
    if (shareDialogJson != null) {
      attributes.put("facebook_feed", shareDialogJson);
    }
    if (reactivationDate != null) {
      attributes.put("reactivation_date", DateUtils.formatDate(reactivationDate));
    }
    updateFields(attributes, userId);
  }
  
  public final void updateUser(long userId, User user)
  {
    removeFromCache(userId);

    // Writes only profile, feed, signature and state columns. Counters, maps, creation date, EULA
    // date, sync state, facebook_name, the two trait columns and the twitter columns are left
    // alone.
    Map<String, String> attributes = new HashMap<>();
    if (user.getName() != null) {
      attributes.put("name", user.getName());
    }
    if (user.getEmail() != null) {
      attributes.put("email_address", user.getEmail());
    }
    if (user.getPhoneNumber() != null) {
      attributes.put("phone_number", user.getPhoneNumber());
    }
    if (user.getLastGameActiveDate() != null) {
      attributes.put("last_game_active_date", DateUtils.formatDate(user.getLastGameActiveDate()));
    }
    if (user.getFacebookId() != 0) {
      attributes.put("facebook_id", user.getFacebookId() + "");
    }
    if (user.getFacebookShareFeed() != null) {
      attributes.put("facebook_feed", user.getFacebookShareFeed());
    }
    if (user.getFacebookInviteFeed() != null) {
      attributes.put("facebook_invite_feed", user.getFacebookInviteFeed());
    }
    if (user.getSignature() != null) {
      attributes.put("encoded_authentication", user.getSignature());
    }
    // Always written, as "1" or "0", unlike the toContentValues path, which puts a Boolean.
    attributes.put("facebook_is_new", user.isFacebookNew() ? "1" : "0");
    if (user.getSerializedCustomDialog() != null)
    {
      attributes.put("custom_server_dialog", user.getSerializedCustomDialog());
      // Records a flag with the reporter whenever a custom dialog is written.
      ServiceLocator.getReporter().putBoolean("CustomDialog", true);
    }
    // An active-game count of -1 leaves the stored count unchanged.
    if (user.getActiveGames() != -1) {
      attributes.put("word_game_active_game_count", Integer.toString(user.getActiveGames()));
    }
    attributes.put("find_someone_new_enabled", Boolean.toString(user.isFindSomeoneNew()));
    attributes.put("leaderboards_show_me_in_global_enabled", Boolean.toString(user.isLeaderboardShowMeInGlobal()));
    if (user.getReactivationDate() != null) {
      attributes.put("reactivation_date", DateUtils.formatDate(user.getReactivationDate()));
    }
    updateFields(attributes, userId);
  }
  
  @Override
  public final void deleteAll()
  {
    // The table is cleared first, then the whole cache, so no cached user outlives its deleted
    // row.
    super.deleteAll();
    synchronized (usersById)
    {
      usersById.clear();
    }
  }
  
  @Override
  public final void deleteByPk(int pk)
  {
    super.deleteByPk(pk);
    
    synchronized (usersById)
    {
      // The cache is keyed by user id, so the entry for this pk has to be found by scanning
      // values.
      for (Map.Entry<Long, User> user : usersById.entrySet()) {
        if (((User)user.getValue()).getPrimaryKey() == pk)
        {
          usersById.remove(user.getKey());
          // Stopping right after the removal ends the loop before the entry-set iterator is
          // advanced over the changed map, which would otherwise throw
          // ConcurrentModificationException.
          break;
        }
      }
    }
  }
  
  @Override
  public final void deleteByKey(long primaryKeyValue)
  {
    super.deleteByKey(primaryKeyValue);
    synchronized (usersById)
    {
      // The long is autoboxed to Long, which matches the map's key type. The key is a user_id,
      // since getPrimaryKeyColumn names that column.
      usersById.remove(primaryKeyValue);
    }
  }
  
  @Override
  public final void dropTable()
  {
    super.dropTable();
    synchronized (usersById)
    {
      usersById.clear();
    }
  }
  
  @Override
  public final void onUpgrade(int oldVersion, int newVersion)
  {
    super.onUpgrade(oldVersion, newVersion);
    // Each block runs when the old version is below its threshold, so upgrades add up. For
    // example, oldVersion 135 runs the blocks for 140, 150, 160 and 170, but not those for 120 and
    // 130.
    if (oldVersion < 120)
    {
      getDatabase().addColumnWithType("custom_data", "users", 5, false);
      getDatabase().dropColumn("avatar_id", "users");
    }
    if (oldVersion < 130)
    {
      getDatabase().addColumnWithType("twitter_invite_text", "users", 5, false);
      getDatabase().addColumnWithType("twitter_invite_brag", "users", 5, false);
      getDatabase().addColumnWithType("twitter_brag_text", "users", 5, false);
      getDatabase().addColumnWithType("twitter_brag_link", "users", 5, false);
    }
    if (oldVersion < 140)
    {
      getDatabase().addColumnWithType("custom_server_dialog", "users", 5, false);
      getDatabase().addColumnWithType("word_game_active_game_count", "users", 1, false);
      // This step drops a column from the "games" table, not from "users".
      getDatabase().dropColumn("game_creation_type", "games");
    }
    if (oldVersion < 150) {
      getDatabase().addColumnWithType("extended_user_data", "users", 5, false);
    }
    if (oldVersion < 160)
    {
      getDatabase().addColumnWithType("find_someone_new_enabled", "users", 5, false);
      getDatabase().addColumnWithType("trait", "users", 5, false);
      getDatabase().addColumnWithType("trait_ztrack", "users", 5, false);
      getDatabase().addColumnWithType("reactivation_date", "users", 4, false);
    }
    if (oldVersion < 170)
    {
      getDatabase().addColumnWithType("recent_opponents", "users", 5, false);
      getDatabase().addColumnWithType("leaderboards_show_me_in_global_enabled", "users", 5, false);
    }
  }
}
