/*
 * Persists Game records in the games table and answers list queries that group games by display
 * state, each restricted to the current app language through languageFilter. Reads go through
 * parseGame, which serves both fromCursor and the raw query in findLatestForOpponent. Writes
 * either insert a whole row via toContentValues or change chosen columns through the base
 * updateFields, keyed by game_id. Booleans are stored as 1 or 0 and custom data as a ~-joined
 * string, matching the base class decoders.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.ui.general.Language;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table handler - if you want fields returned, you'll need to go down the list updating them.
 */
public final class GameTable extends BaseTable<Game>  {

    @Override
    protected final ContentValues toContentValues(Game game) {
        ContentValues values = new ContentValues();

        values.put("game_id", game.getId());
        values.put("created_at", DateUtils.formatDate(game.getCreatedAt()));
        values.put("updated_at", DateUtils.formatDate(game.getUpdatedAt()));
        values.put("created_by_user_id", game.getCreatedByUserId());
        values.put("opponent_id", game.getOpponentId());
        // Written with getValue, and parseGame reads it back through DisplayState.fromValue.
        values.put("display_state", game.getState().getValue());
        values.put("opponent_name", escapeQuotes(game.getOpponentName()));
        values.put("opponent_fb_uid", game.getOpponentFbUid());
        values.put("opponent_fb_name", escapeQuotes(game.getOpponentFbName()));
        values.put("opponent_trait", escapeQuotes(game.getOpponentTrait()));
        values.put("opponent_trait_ztrack", escapeQuotes(game.getOpponentZtrack()));
        // Stored as text 1 or 0, which getBooleanColumn reads back as nonzero or zero.
        values.put("was_match_making", game.isWasMatchmaking() ? "1" : "0");
        values.put("random_seed", game.getRandomSeed());
        values.put("unread_message_count", game.getUnreadChats());
        values.put("display_string", game.getDisplayString());
        values.put("accepted_invite", game.isAcceptedInvite() ? "1" : "0");
        values.put("game_data", game.getGameData());
        values.put("game_lang", game.getGameLanguage());
        // serializeMap packs the map into one column and stores an empty map as null.
        values.put("custom_data", serializeMap(game.getCustomData()));

        return values;
    }

    @Override
    protected final Game fromCursor(Cursor crs) {
        return parseGame(crs);
    }

    /**
     * The columns onUpgrade adds for older databases are created here too, so a new table starts
     * with all of them.
     */
    public final void createTable() {
        getDatabase().createTable("games");
        getDatabase().addColumnWithType("game_id", "games", 7, true);
        getDatabase().addColumnWithType("opponent_id", "games", 7, false);
        getDatabase().addColumnWithType("created_by_user_id", "games", 7, false);
        getDatabase().addColumnWithType("created_at", "games", 4, false);
        getDatabase().addColumnWithType("updated_at", "games", 4, false);
        getDatabase().addColumnWithType("display_state", "games", 1, false);
        getDatabase().addColumnWithType("opponent_name", "games", 5, false);
        getDatabase().addColumnWithType("opponent_fb_uid", "games", 7, false);
        getDatabase().addColumnWithType("opponent_fb_name", "games", 5, false);
        getDatabase().addColumnWithType("opponent_trait", "games", 5, false);
        getDatabase().addColumnWithType("opponent_trait_ztrack", "games", 5, false);
        getDatabase().addColumnWithType("was_match_making", "games", 2, false);
        getDatabase().addColumnWithType("random_seed", "games", 7, false);
        getDatabase().addColumnWithType("unread_message_count", "games", 1, false);
        getDatabase().addColumnWithType("display_string", "games", 5, false);
        getDatabase().addColumnWithType("accepted_invite", "games", 2, false);
        getDatabase().addColumnWithType("game_data", "games", 5, false);
        getDatabase().addColumnWithType("game_lang", "games", 1, false);
        getDatabase().addColumnWithType("custom_data", "games", 5, false);

    }

    /**
     * Static so that findLatestForOpponent can map a row from its own raw query; fromCursor
     * delegates here. Each column is read by name, so the cursor must include every one read
     * below.
     */
    private static Game parseGame(Cursor crs) {

        int pk = getIntColumn(crs, "pk");
        long gameId = getLongColumn(crs, "game_id");
        Date createdAt = getDateColumn(crs, "created_at");
        Date updatedAt = getDateColumn(crs, "updated_at");
        long createdByUserId = getLongColumn(crs, "created_by_user_id");
        long opponentId = getLongColumn(crs, "opponent_id");
        String opponentName = getStringColumn(crs, "opponent_name");
        long opponentFbUid = getLongColumn(crs, "opponent_fb_uid");
        String opponentFbName = getStringColumn(crs, "opponent_fb_name");
        String opponentTrait = getStringColumn(crs, "opponent_trait");
        String opponentZTrack = getStringColumn(crs, "opponent_trait_ztrack");
        boolean wasMatchmaking = getBooleanColumn(crs, "was_match_making");
        long randomSeed = getLongColumn(crs, "random_seed");
        int unreadCount = getIntColumn(crs, "unread_message_count");
        DisplayState displayState = DisplayState.fromValue(getIntColumn(crs, "display_state"));
        String displayString = getStringColumn(crs, "display_string");
        boolean acceptedInvite = getBooleanColumn(crs, "accepted_invite");
        String gameData = getStringColumn(crs, "game_data");
        int gameLanguage = getIntColumn(crs, "game_lang");
        // parseMap yields null, not an empty map, when the column is null or empty.
        Map<String, String> customData = parseMap(getStringColumn(crs, "custom_data"));

        return new Game(pk, gameId, createdAt, updatedAt, createdByUserId, opponentId, opponentName, opponentFbUid,
                opponentFbName, opponentTrait, opponentZTrack, displayState, displayString, unreadCount, wasMatchmaking,
                randomSeed, acceptedInvite, gameData, gameLanguage, customData);
    }
    
    @Override
    protected final String getTableName() {
        return "games";
    }

    @Override
    protected final String[] getColumns() {
        return ColumnNames.gameColumns;
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return "game_id";
    }

    /**
     * Filters a query to the current game language.
     *
     * @return the game language criteria to add to a query, or "0" (matching no rows) when no language is set
     */
    private static String languageFilter() {
        // With a language whose index is 3 the result is game_lang = 3. Callers append it after
        // AND, so it must stay a complete boolean term.
        String langFilter = "0";
        Language language = WFApplication.getInstance().getCurrentLanguage();
        if (language != null) {
            langFilter = "game_lang = " + language.getIndex();
        }

        return langFilter;
    }

    /**
     * Fetches by game_id through findByKey. With filterByLanguage true, the game is kept only when
     * a current language exists and its index equals the game's language; otherwise the result is
     * null.
     */
    public final Game findByIdFiltered(long gameId, boolean filterByLanguage) {
        Game game = super.findByKey(gameId);
        boolean isValid = game != null;
        if (isValid && filterByLanguage) {
            // check to make sure it's the current language
            isValid = false;
            Language language = WFApplication.getInstance().getCurrentLanguage();
            if (language != null && game != null && game.getGameLanguage() == language.getIndex()) {
                isValid = true;
            }
        }

        return isValid ? game : null;
    }

    /**
     * The subquery finds the newest updated_at among this opponent's games. The outer query
     * returns the first of this opponent's rows with that timestamp that passes the language filter, or null.
     */
    public final Game findLatestForOpponent(long opponentId) {
        Game game = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM games WHERE ");
        sql.append("opponent_id = ? AND ");
        sql.append("updated_at = ");
        sql.append("(SELECT MAX(updated_at) FROM games");
        // The subquery inlines opponentId as a number. The outer opponent_id uses the ?
        // placeholder, which the single argument passed below binds.
        sql.append(" WHERE opponent_id = ").append(opponentId).append(")");
        sql.append(" AND ").append(languageFilter());

        Cursor sCursor = getDatabase().getCursor(sql.toString(), new String[] { Long.toString(opponentId) });

        if (!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
        } else {

            // Fill out a valid game and set the primary key
            game = parseGame(sCursor);

            sCursor.close();
        }

        return game;
    }

    /**
     * Basic logic to not show games that are Hidden
     * @return the current set of visible games
     */
    public final List<Game> findVisible() {
        // The ORDER BY is appended to the where string, so rows come newest updated_at first, with
        // created_at breaking ties.
        String whereClause = "display_state != " + DisplayState.Hidden.ordinal() + " AND " + languageFilter() + " ORDER BY updated_at DESC, created_at DESC";
        Cursor sCursor = getDatabase().getCursorWithWhereClause("games", ColumnNames.gameColumns, whereClause, null);

        List<Game> list;
        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            list = new ArrayList<Game>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }

        return list;
    }
    
    
    public final List<Game> findActiveGames() {
        StringBuilder whereClause = new StringBuilder();
        final int yourMoveDisplayState = DisplayState.YourMove.ordinal();
        final int theirMoveDisplayState = DisplayState.TheirMove.ordinal();
        final int matchmakingDisplayState = DisplayState.Matchmaking.ordinal();
        // The three OR terms are wrapped in parentheses so the appended language AND applies to
        // all of them, not only the last; the text reads ( display_state = a OR display_state = b
        // OR display_state = c ) AND followed by the language term.
        whereClause.append("( display_state = " + yourMoveDisplayState);
        whereClause.append(" OR ").append("display_state = " + theirMoveDisplayState);
        whereClause.append(" OR ").append("display_state = " + matchmakingDisplayState).append(" ) AND ").append(languageFilter());
        Cursor sCursor = getDatabase().getCursorWithWhereClause("games", ColumnNames.gameColumns, whereClause.toString(), null);

        List<Game> list;
        if (!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            list = new ArrayList<Game>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }

        return list;
    }
    
    /**
     * Get the list of games in which it's currently your move.
     * @return the list of games for which your move
     */
    public final List<Game> findMyTurnGames() {
        // Passes true, so matchmaking games come back alongside those where it is your move.
        return findGamesForTurn(true);
    }

    /**
     * Find the games for a turn, optionally ignoring matchmaking games
     * @param includeMatchmaking whether you want to return games for matchmaking results
     * @return List<Game> of the requested games
     */
    public final List<Game> findGamesForTurn(boolean includeMatchmaking) {
        StringBuilder whereClause = new StringBuilder();

        whereClause.append("( display_state = ").append(DisplayState.YourMove.ordinal());
        // With includeMatchmaking false, only YourMove games match: ( display_state = n) AND the
        // language term.
        if (includeMatchmaking) {
            whereClause.append(" OR ").append("display_state = ").append(DisplayState.Matchmaking.ordinal());
        }

        whereClause.append(") AND ").append(languageFilter());
        Cursor sCursor = getDatabase().getCursorWithWhereClause("games", ColumnNames.gameColumns, whereClause.toString(), null);

        List<Game> list;
        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            list = new ArrayList<Game>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }
        return list;
    }

    public final List<Game> findFinishedGames() {
        StringBuilder whereClause = new StringBuilder();

        final int youWonDisplayState = DisplayState.YouWon.ordinal();
        final int theyWonDisplayState = DisplayState.TheyWon.ordinal();
        final int drawDisplayState = DisplayState.Draw.ordinal();
        // Finished means YouWon, TheyWon or Draw, grouped in parentheses so the language filter
        // applies to each.
        whereClause.append("( display_state = ").append(youWonDisplayState).append(" OR ");
        whereClause.append("display_state = ").append(theyWonDisplayState).append(" OR ");
        whereClause.append("display_state = ").append(drawDisplayState).append(") AND ").append(languageFilter());

        Cursor sCursor = getDatabase().getCursorWithWhereClause("games", ColumnNames.gameColumns, whereClause.toString(), null);

        List<Game> list;
        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            list = new ArrayList<Game>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }
        return list;
    }

    /**
     * Update unread counts for touched games
     * @param touchedIds the list of game id's touched by message download
     */
    public final void updateUnreadCounts(Set<Long> touchedIds) {
        StringBuilder sql = new StringBuilder();
        // One parameterized statement is reused for every id, binding the count first and the game
        // id second to match placeholder order.
        sql.append("UPDATE ").append("games SET unread_message_count").append(" = ? WHERE game_id = ?");

        for (Long id : touchedIds) {
            // Each count comes from the download queue's countUnread for that game; an empty set
            // runs no statements.
            int unread = ServiceLocator.getDownloadQueue().countUnread(id);
            getDatabase().executeSqlStatementWithArgs(sql.toString(), new String[] { unread + "", id + "" });
        }
    }

    /**
     * Update the game data
     * @param gameId update game id
     * @param gameData the game data to store
     */
    public final void updateGameData(long gameId, String gameData) {
        // A null value returns before any SQL, so the stored game_data stays as it was.
        if (gameData == null) {
            return; // nothing to update
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("game_data", gameData);
        updateFields(values, gameId);
    }

    /**
     * Update game's display state, createdAt and updated at time and game data
     * @param gameId update game id
     * @param updatedAt updated at time
     * @param displayState display state
     * @param opponentId opponent user's ID
     * @param opponentName opponent name
     * @param gameData the game data to store
     */
    public final void updateGameState(long gameId, long createdByUserId, DisplayState displayState, Date updatedAt, long opponentId, String opponentName, String gameData) {
        // display_state is always written. An opponentId or createdByUserId of -1, and a null
        // updatedAt, opponentName or gameData, are skipped so those columns keep their values. For
        // example, gameId 5, createdByUserId -1, opponentId 9 and the rest null updates only
        // display_state and opponent_id on game 5.
        Map<String, String> values = new HashMap<String, String>();
        values.put("display_state", "" + displayState.getValue());
        if (updatedAt != null) {
            values.put("updated_at", DateUtils.formatDate(updatedAt));
        }
        if (opponentId != -1) {
            values.put("opponent_id", "" + opponentId);
        }
        if (opponentName != null) {
            values.put("opponent_name", opponentName);
        }
        if (createdByUserId != -1) {
            values.put("created_by_user_id", "" + createdByUserId);
        }
        if (gameData != null) {
            values.put("game_data", gameData);
        }
        updateFields(values, gameId);
    }

    /**
     * Update the game info
     * @param gameId update game id
     * @param displayString the string to show in the listview
     */
    public final void updateDisplayString(long gameId, String displayString) {
        Map<String, String> values = new HashMap<String, String>();
        // Only display_string changes, through updateFields matched on game_id.
        values.put("display_string", displayString);
        updateFields(values, gameId);
    }

    public final boolean hasPendingMatchmaking() {
        boolean hasPending = false;
        StringBuilder sql = new StringBuilder();
        // Counts games in the Matchmaking state for the current language; any count above zero
        // means a match is pending.
        sql.append("SELECT COUNT(pk) AS pendingGameCount FROM ");
        sql.append("games WHERE display_state");
        sql.append(" = ").append(DisplayState.Matchmaking.getValue()).append(" AND ").append(languageFilter());
        Cursor sCursor = getDatabase().getCursor(sql.toString(), null);

        if (!sCursor.moveToFirst()) {
            // No pending games...
            sCursor.close();
        } else {
            int numPending = getIntColumn(sCursor, "pendingGameCount");
            sCursor.close();
            hasPending = (numPending > 0);
        }

        return hasPending;
    }

    /**
     * Update and invitation to being accepted
     * @param gameId the game to mark as accepted
     */
    public final void markInviteAccepted(long gameId) {
        Map<String, String> values = new HashMap<String, String>();
        // Stored as text 1, the same encoding toContentValues uses for accepted_invite.
        values.put("accepted_invite", "1");
        updateFields(values, gameId);
    }

    @Override
    public final void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);
        // The version checks are independent, so a database below 140 gets both column sets, while
        // one at 150 gets only the four opponent columns gated on 160.
        if (oldVersion < 140) {
            getDatabase().addColumnWithType("game_data", "games", 5, false);
            getDatabase().addColumnWithType("custom_data", "games", 5, false);
        }
        if (oldVersion < 160) {
            getDatabase().addColumnWithType("opponent_fb_uid", "games", 7, false);
            getDatabase().addColumnWithType("opponent_fb_name", "games", 5, false);
            getDatabase().addColumnWithType("opponent_trait", "games", 5, false);
            getDatabase().addColumnWithType("opponent_trait_ztrack", "games", 5, false);
        }
    }
}
