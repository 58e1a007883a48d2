/*
 * Keeps a database table of matchmaking opponents as FriendSuggestion rows, each tagged with an
 * integer source. toContentValues writes six columns and readOpponent reads those same six plus
 * pk, so the two must change together with createTable. replaceBySource swaps out every row of one
 * source, findByFbId and findBySource read rows back, and updateFbNames rewrites names for many
 * rows in one UPDATE. onUpgrade calls createTable when upgrading from older schema versions.
 */
package com.meldelix.words_intl.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.db.tables.BaseTable;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.words_intl.data.DatabaseColumns;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MatchmakingOpponentCache extends BaseTable {
    
    @Override
    protected ContentValues toContentValues(Entity e) {
        // Any entity passed in must be a FriendSuggestion, or the cast throws ClassCastException;
        // pk is not written, only the six opponent columns.
        FriendSuggestion o = (FriendSuggestion) e;
        ContentValues values = new ContentValues();
        values.put("matchmaking_opponent_gwf_id", o.getGwfId());
        values.put("matchmaking_opponent_fb_id", o.getFbId());
        values.put("matchmaking_opponent_fb_name", o.getFbName());
        values.put("matchmaking_opponent_trait", o.getTrait());
        values.put("matchmaking_opponent_trait_ztrack", o.getZtrack());
        values.put("matchmaking_opponent_source", o.getSource());
        return values;
    }

    @Override
    protected Entity fromCursor(Cursor c) {
        return readOpponent(c);
    }

    /**
     * Column names here must match the names used in toContentValues and readOpponent, since both
     * address columns by these strings.
     */
    public void createTable() {
        getDatabase().createTable("matchmaking_opponents");
        getDatabase().addColumnWithType("matchmaking_opponent_gwf_id",
                "matchmaking_opponents", 7, false);
        getDatabase().addColumnWithType("matchmaking_opponent_trait",
                "matchmaking_opponents", 5, false);
        getDatabase().addColumnWithType("matchmaking_opponent_trait_ztrack",
                "matchmaking_opponents", 5, false);
        getDatabase().addColumnWithType("matchmaking_opponent_fb_id",
                "matchmaking_opponents", 7, false);
        getDatabase().addColumnWithType("matchmaking_opponent_fb_name",
                "matchmaking_opponents", 5, false);
        getDatabase().addColumnWithType("matchmaking_opponent_source",
                "matchmaking_opponents", 1, false);
    }

    /**
     * Reads the row the cursor is already on, so callers must first position it, as findByFbId
     * does with moveToFirst and readList2 does with moveToFirst and moveToNext.
     */
    private static FriendSuggestion readOpponent(Cursor c) {
        int pk = BaseTable.getIntColumn(c, "pk");
        long gwfId = BaseTable.getLongColumn(c, "matchmaking_opponent_gwf_id");
        String trait = BaseTable.getStringColumn(c, "matchmaking_opponent_trait");
        String ztrack = BaseTable.getStringColumn(c, "matchmaking_opponent_trait_ztrack");
        long fbId = BaseTable.getLongColumn(c, "matchmaking_opponent_fb_id");
        String fbName = BaseTable.getStringColumn(c, "matchmaking_opponent_fb_name");
        int source = BaseTable.getIntColumn(c, "matchmaking_opponent_source");
        return new FriendSuggestion(pk, gwfId, trait, ztrack, fbId, fbName, source);
    }

    @Override
    protected String getTableName() {
        return "matchmaking_opponents";
    }

    @Override
    protected String[] getColumns() {
        return DatabaseColumns.MATCHMAKING_COLUMNS;
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return null;
    }

    /**
     * Clear opponents with the specified source
     * set new list of opponents to cache
     */
    public void replaceBySource(List<FriendSuggestion> list, final int source) {
        // A null list returns before the delete, so existing rows of that source stay; an empty
        // list deletes them all and inserts nothing.
        if (list == null) {
            return;
        }
        // clear opponents with specified source
        ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
            @Override
            public void run() {
                StringBuilder sql = new StringBuilder();
                sql.append("DELETE FROM ");
                sql.append("matchmaking_opponents");
                sql.append(" WHERE matchmaking_opponent_source");
                // The source int is appended directly, so source 2 gives "DELETE FROM
                // matchmaking_opponents WHERE matchmaking_opponent_source = 2".
                sql.append(" = ").append(source);
                getDatabase().executeSqlStatement(sql.toString());
            }
        });
        
        // insert new opponent list
        for (FriendSuggestion suggestion : list) {
            insert(suggestion);
        }
    }
    
    /**
     * @param fbId
     * @return suggestion from cache with corresponding id
     */
    public FriendSuggestion findByFbId(long fbId) {
        StringBuilder sql = new StringBuilder();
        sql.append(getDatabase().buildSelectQuery("matchmaking_opponents",
                DatabaseColumns.MATCHMAKING_COLUMNS));
        sql.append(" WHERE matchmaking_opponent_fb_id");
        sql.append(" = ").append(fbId);
        
        Cursor c = getDatabase().getCursor(sql.toString(), null);
        // No matching row closes the cursor and returns null; if several rows share the fb id,
        // only the first one is read.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        FriendSuggestion friend = readOpponent(c);
        c.close();
        return friend;
    }
    
    /**
     * @param source
     * @return list of suggestions from cache with matching source type
     */
    public List<FriendSuggestion> findBySource(int source) {
        StringBuilder sql = new StringBuilder();
        sql.append(getDatabase().buildSelectQuery("matchmaking_opponents",
                DatabaseColumns.MATCHMAKING_COLUMNS));
        sql.append(" WHERE matchmaking_opponent_source");
        sql.append(" = ").append(source);
        
        Cursor c = getDatabase().getCursor(sql.toString(), null);
        // readList2 closes the cursor and returns an empty list, never null, when nothing matches.
        return readList2(c);
    }
    
    /**
     * @param map of fb id to updated name
     */
    public void updateFbNames(final Map<Long,String> map) {
        // Returning early keeps the statement from being built with no WHEN branches and an empty
        // IN ().
        if (map == null || map.isEmpty()) {
            return;
        }
        
        ServiceLocator.getConfigStore().runInTransaction(new Runnable() {
            @Override
            public void run() {
                StringBuilder sql = new StringBuilder();
                // args is filled in the same loop that appends each "THEN ?", so the i-th
                // placeholder always gets the i-th name.
                String[] args = new String[map.size()];
                int i = 0;
                sql.append("UPDATE ");
                sql.append("matchmaking_opponents");
                sql.append(" SET matchmaking_opponent_fb_name");
                sql.append(" = CASE matchmaking_opponent_fb_id");
                StringBuilder conditionSb = new StringBuilder();
                Set<Map.Entry<Long,String>> entries = map.entrySet();
                int size = entries.size();
                int index = 0;
                // For a map {5="A", 9="B"} this builds "... CASE matchmaking_opponent_fb_id WHEN 5
                // THEN ? WHEN 9 THEN ? END WHERE matchmaking_opponent_fb_id IN (5,9)" with args
                // ["A","B"].
                for (Map.Entry<Long,String> entry : entries) {
                    sql.append(" WHEN ").append(entry.getKey());
                    sql.append(" THEN ?");
                    args[i++] = entry.getValue();
                    conditionSb.append(entry.getKey());
                    // A comma follows every key except the last: with two entries, index 0 gets a
                    // comma and index 1 does not.
                    if (index++ != size-1) {
                        conditionSb.append(",");
                    }
                }
                // The IN list limits the update to the given ids; a CASE without ELSE yields NULL,
                // so without this filter every other row's name would be set to NULL.
                sql.append(" END WHERE matchmaking_opponent_fb_id");
                sql.append(" IN (").append(conditionSb.toString()).append(")");
                getDatabase().executeSqlStatementWithArgs(sql.toString(), args);
            }
        });
    }

    /**
     * Walks the cursor from the first row to the last, mapping each row through readOpponent, and
     * closes the cursor on both the empty and the filled path.
     */
    private static List<FriendSuggestion> readList2(Cursor c) {
        List<FriendSuggestion> list = new ArrayList<FriendSuggestion>();
        if (!c.moveToFirst()) {
            c.close();
            return list;
        }
        do {
            FriendSuggestion obj = readOpponent(c);
            list.add(obj);
        } while (c.moveToNext());
        c.close();
        return list;
    }

    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);

        // For example oldVersion 150 runs createTable after the base upgrade, while 160 or higher
        // leaves the table as it is.
        if (oldVersion < 160) {
            // rebuild the table when upgrading from before version 160
            createTable();
        }
    }
}
