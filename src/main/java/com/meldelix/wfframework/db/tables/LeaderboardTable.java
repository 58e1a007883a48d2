/*
 * Maps ranked leaderboard entries to rows of the "leaderboard" table and back, and looks them up
 * by board name alone or by board name together with a game id. Writing goes through
 * toContentValues and reading through readEntry, so the two must agree on column names. The custom
 * data map is stored as a single text column via serializeMap and rebuilt with parseMap. Upgrades
 * either create the table or add the current columns and drop older ones, depending on the stored
 * version.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.wfframework.model.RankedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LeaderboardTable extends BaseTable
{
    @Override
    protected final String[] getColumns()
    {
        return ColumnNames.leaderboardColumns;
    }

    @Override
    protected final String getTableName()
    {
        return "leaderboard";
    }

    @Override
    protected final ContentValues toContentValues(final Entity entity)
    {
        // The entry's index is stored as global_rank and its rank as social_rank; readEntry hands
        // global_rank and social_rank to the constructor in that order.
        RankedItem entry = (RankedItem)entity;

        ContentValues values = new ContentValues();
        values.put("gwf_id", entry.getId());
        values.put("global_rank", entry.getIndex());
        values.put("social_rank", entry.getRank());
        values.put("score", entry.getScore());
        values.put("board_name", entry.getLabel());
        // The properties map is flattened to one string here, and readEntry rebuilds it with
        // parseMap.
        values.put("custom_data", serializeMap(entry.getProperties()));

        return values;
    }

    @Override
    protected final Entity fromCursor(final Cursor cursor)
    {
        // Uses the same helper as the finder methods, so every read builds entries the same way.
        return readEntry(cursor);
    }

    @Override
    protected final String getPrimaryKeyColumn()
    {
        return null;
    }

    public final void createTable()
    {
        getDatabase().createTable(getTableName());
        getDatabase().addColumnWithType("gwf_id", getTableName(), 5, false);
        getDatabase().addColumnWithType("global_rank", getTableName(), 5, false);
        getDatabase().addColumnWithType("social_rank", getTableName(), 5, false);
        getDatabase().addColumnWithType("score", getTableName(), 5, false);
        getDatabase().addColumnWithType("board_name", getTableName(), 5, false);
        getDatabase().addColumnWithType("custom_data", getTableName(), 5, false);
    }

    /**
     * Static so the finders can call it on each row of their own cursors; the cursor must already
     * be positioned on a row.
     */
    private static RankedItem readEntry(final Cursor cursor)
    {
        int pk = getIntColumn(cursor, "pk");
        long gwf_id = getLongColumn(cursor, "gwf_id");
        int global_rank =  getIntColumn(cursor, "global_rank");
        int social_rank = getIntColumn(cursor, "social_rank");
        int score = getIntColumn(cursor, "score");
        String boardName = getStringColumn(cursor, "board_name");
        Map<String, String> customData = parseMap(getStringColumn(cursor, "custom_data"));

        return new RankedItem(pk, gwf_id, global_rank, social_rank, score, boardName, customData);
    }

    @Override
    public final void onUpgrade(final int oldVersion, final int newVersion) {
        super.onUpgrade(oldVersion, newVersion);


        // A database below version 140 gets the table created. One below 170 also gets the newer
        // columns added and the older server_key, leader and opponent columns dropped, so an
        // install at version 130 goes through both blocks.
        if(oldVersion < 140) {
            createTable();
        }

        if(oldVersion < 170) {
            getDatabase().addColumnWithType("gwf_id", getTableName(), 5, false);
            getDatabase().addColumnWithType("global_rank", getTableName(), 5, false);
            getDatabase().addColumnWithType("social_rank", getTableName(), 5, false);
            getDatabase().addColumnWithType("score", getTableName(), 5, false);
            getDatabase().addColumnWithType("board_name", getTableName(), 5, false);

            getDatabase().dropColumn("server_key", getTableName() );
            getDatabase().dropColumn("leader_gwf_id", getTableName() );
            getDatabase().dropColumn("leader_fb_id", getTableName() );
            getDatabase().dropColumn("opponent_gwf_id", getTableName() );
            getDatabase().dropColumn("opponent_display_name", getTableName() );
        }
    }

    /**
     * Returns null rather than an empty list when no row matches or the cursor is null; otherwise
     * it returns one entry per matching row, in cursor order.
     */
    public final List<RankedItem> findByBoardName(String boardName) {
        String[] argValues = {boardName};
        List<RankedItem> list = null;

        Cursor cursor = getDatabase().getCursorWithWhereClause(getTableName(), ColumnNames.leaderboardColumns, "board_name = ?", argValues);

        // moveToFirst both checks for a row and positions on it, so the first row is read before
        // the loop advances.
        if ( cursor != null && cursor.moveToFirst() )
        {
            list = new ArrayList<RankedItem>();
            list.add(readEntry(cursor) );
            while ( cursor.moveToNext() )
            {
                list.add(readEntry(cursor) );
            }
        }

        // The cursor is closed on both the found and the not-found paths.
        if ( cursor != null )
        {
            cursor.close();
        }

        return list;
    }

    public final RankedItem findByBoardAndGameId(String boardName, long gameId) {
        // The argument order follows the placeholders: game id first, then board name.
        String[] whereArgs = {String.valueOf(gameId), boardName};
        RankedItem entity = null;

        Cursor cursor = getDatabase().getCursorWithWhereClause(getTableName(), ColumnNames.leaderboardColumns,
                "gwf_id = ? AND board_name = ?",
                whereArgs);

        // Only the first matching row is read. Further rows with the same game id and board are
        // ignored, and null is returned when none match.
        if ( cursor != null && cursor.moveToFirst() )
        {
            entity = readEntry( cursor );
        }

        if ( cursor != null )
        {
            cursor.close();
        }

        return entity;
    }
}
