/*
 * Persists the moves of games in the "moves" table and answers game-oriented queries: all moves of
 * a game, the move at a given index, the one with the highest index, a user's most recent one, and
 * those whose move_id is -1. toContentValues and readMove define the column mapping. Finders that
 * need a single row first compute an index with an aggregate query and then fetch that row through
 * findByGameIdAndIndex. deleteFromIndex cuts a game's move list from an index onward, and
 * updateMove rewrites the id and timestamp of the move at one index.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.wfframework.data.ColumnNames;
import com.meldelix.wfframework.model.Entity;
import com.meldelix.wfframework.model.Move;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class MovesTable extends BaseTable
{
    @Override
    protected final String[] getColumns()
    {
        return ColumnNames.moveColumns;
    }

    @Override
    protected final String getTableName()
    {
        return "moves";
    }

    @Override
    protected final ContentValues toContentValues(final Entity entity)
    {
        Move move = ((Move)entity);

        ContentValues values = new ContentValues();
        values.put ("move_id", move.getId());
        values.put ("x1", move.getX1());
        values.put ("x2", move.getX2());
        values.put ("y1", move.getY1());
        values.put ("y2", move.getY2());
        values.put ("promoted", move.getPromoted());
        values.put ("game_id", move.getGameId());
        // The date is stored as formatted text, which readMove turns back into a Date with
        // getDateColumn; findLatestByUser compares these stored values with MAX.
        values.put ("createdAt", DateUtils.formatDate(move.getCreatedAt()));
        values.put ("user_id", move.getUserId());
        values.put ("move_index", move.getIndex());
        // Move text passes through escapeQuotes before it is stored. Custom properties become one
        // string via serializeMap and come back through parseMap.
        values.put ("move_text", escapeQuotes(move.getText()));
        values.put ("board_checksum", move.getChecksum());
        values.put ("custom_properties", serializeMap(move.getCustomProperties()));

        return values;
    }

    @Override
    protected final Entity fromCursor(final Cursor cursor)
    {
        return readMove(cursor);
    }

    @Override
    protected final String getPrimaryKeyColumn()
    {
        // Unlike the inventory and leaderboard tables, this table names a primary key column,
        // move_id.
        return "move_id";
    }

    public final void createTable()
    {
        getDatabase().createTable(getTableName());
        getDatabase().addColumnWithType("move_id", getTableName(), 7, true);
        getDatabase().addColumnWithType("x1", getTableName(), 1, false);
        getDatabase().addColumnWithType("x2", getTableName(), 1, false);
        getDatabase().addColumnWithType("y1", getTableName(), 1, false);
        getDatabase().addColumnWithType("y2", getTableName(), 1, false);
        getDatabase().addColumnWithType("promoted", getTableName(), 1, false);
        getDatabase().addColumnWithType("game_id", getTableName(), 7, true);
        getDatabase().addColumnWithType("createdAt", getTableName(), 4, false);
        getDatabase().addColumnWithType("user_id", getTableName(), 7, false);
        getDatabase().addColumnWithType("move_index", getTableName(), 1, false);
        getDatabase().addColumnWithType("move_text", getTableName(), 5, false);
        getDatabase().addColumnWithType("board_checksum", getTableName(), 1, false);
        getDatabase().addColumnWithType("custom_properties", getTableName(), 5, false);

        // Two indexes are built on game_id, one paired with move_index and one with move_id; they
        // differ only in the final flag.
        getDatabase().addUniqueIndex("game_id", "move_index",
                getTableName(), true);

        getDatabase().addUniqueIndex("game_id", "move_id",
                getTableName(), false);
    }

    /**
     * Static helper shared by fromCursor and the finders; the cursor must already sit on a row.
     */
    private static Move readMove(final Cursor cursor)
    {
        int pk                 = getIntColumn(cursor, "pk");
        long id                = getLongColumn(cursor, "move_id");
        int x1                 = getIntColumn(cursor, "x1");
        int x2                 = getIntColumn(cursor, "x2");
        int y1                 = getIntColumn(cursor, "y1");
        int y2                 = getIntColumn(cursor, "y2");
        int promoted           = getIntColumn(cursor, "promoted");
        long gameId            = getLongColumn(cursor, "game_id");
        Date createdAt         = getDateColumn(cursor, "createdAt");
        long userId            = getLongColumn(cursor, "user_id");
        int index              = getIntColumn(cursor, "move_index");
        String text            = getStringColumn(cursor, "move_text");
        int checksum           = getIntColumn(cursor, "board_checksum");
        Map<String, String> customProperties = parseMap(getStringColumn(cursor, "custom_properties"));
        return new Move(pk, id, gameId, createdAt, userId, index, x1, x2, y1, y2, promoted, text, checksum, customProperties);
    }

    public final Move findByGameIdAndIndex(long gameId, int moveIndex)
    {
        Move move;
        String query = getDatabase().buildSelectQuery(getTableName(), getColumns());
        query += " WHERE " + "game_id" +
                    "=? AND " + "move_index" +"=?";

        // The game id and index are turned into strings and bound to the ? placeholders, in the
        // same order as in the WHERE clause.
        String[] args = {""+gameId, ""+moveIndex};

        Cursor cursor = getDatabase().getCursor(query, args);

        // Returns null when no row matches; if several rows matched, only the first would be read.
        if (!cursor.moveToFirst())
        {
            cursor.close();
            move = null;
        }
        else
        {
            move = readMove(cursor);
            cursor.close();
        }
        return move;
    }

    public final List<Move> findByGameId(long gameId)
    {
        List<Move> moves;
        Cursor cursor = getDatabase().getRowByKey(getTableName(), getColumns(), "game_id", gameId);

        // An empty list, never null, comes back when the game has no moves.
        if (!cursor.moveToFirst())
        {
            cursor.close();
            moves = new ArrayList<Move>();
        }
        else
        {
            moves = readList(cursor);
            cursor.close();
        }

        return moves;
    }

    /**
     * Runs up to three queries: a count, then the highest move_index, then the row at that index.
     * For a game with moves at indices 0, 1 and 2, the count is 3, the maximum is 2, and the move
     * at index 2 is returned. A game with no moves returns null without running the later queries.
     */
    public final Move findLastMove(long gameId)
    {
        Move move = null;
        int maxIndex = 0;
        boolean hasMoves = false;

        StringBuilder moveCountQuery = new StringBuilder();
        moveCountQuery.append("SELECT COUNT(move_index) AS c FROM ");
        moveCountQuery.append(getTableName());
        moveCountQuery.append(" WHERE game_id = ");
        moveCountQuery.append(gameId);

        Cursor cursor = getDatabase().getCursor(moveCountQuery.toString(), null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            int count = getIntColumn(cursor, "c");
            cursor.close();

            // MAX over no rows yields a single NULL row, so the count decides first whether any
            // move exists.
            if (count > 0)
            {
                hasMoves = true;
            }
        }

        if (hasMoves)
        {
            StringBuilder findMoveQuery = new StringBuilder();
            findMoveQuery.append("SELECT MAX(move_index) AS maxMoveIndex FROM ");
            findMoveQuery.append(getTableName());
            findMoveQuery.append(" WHERE game_id = ");
            findMoveQuery.append(gameId);

            cursor = getDatabase().getCursor(findMoveQuery.toString(), null);

            if (!cursor.moveToFirst())
            {
                cursor.close();
            }
            else
            {
                maxIndex = getIntColumn(cursor, "maxMoveIndex");
                cursor.close();

                move = findByGameIdAndIndex(gameId, maxIndex);
            }
        }

        return move;
    }

    /**
     * The subquery finds the latest createdAt among the user's moves, and the outer query selects
     * that user's moves with that value. When several share it, only the first row returned is
     * read; null comes back when the user has no moves.
     */
    public final Move findLatestByUser(long userId)
    {
        Move move = null;

        StringBuilder dateQuery = new StringBuilder();
        dateQuery.append("SELECT * FROM ");
        dateQuery.append(getTableName());
        dateQuery.append(" WHERE " + "user_id" + " = ? AND " + "createdAt" + " = ");
        dateQuery.append("(SELECT MAX(" + "createdAt" + ") FROM ");
        dateQuery.append(getTableName());
        dateQuery.append(" WHERE " + "user_id" + " = " + userId + ")");

        // Only the outer user_id is a bound argument; the subquery's user_id is written into the
        // SQL text.
        Cursor cursor = getDatabase().getCursor(dateQuery.toString(), new String[] { Long.toString(userId) });

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            move = readMove(cursor);
            cursor.close();
        }

        return move;
    }

    /**
     * A sentinel move here is one whose move_id is -1. This counts such rows for the game and
     * reports whether there is at least one.
     */
    public final boolean hasSentinelMove(long gameId)
    {
        boolean hasSentinelMove = false;

        StringBuilder sentinelCountQuery = new StringBuilder();
        sentinelCountQuery.append("SELECT COUNT(" + "move_id" + ") AS c FROM ");
        sentinelCountQuery.append(getTableName());
        sentinelCountQuery.append(" WHERE " + "game_id" + " = ");
        sentinelCountQuery.append(gameId);
        sentinelCountQuery.append(" AND " + "move_id" + " = -1");

        Cursor cursor = getDatabase().getCursor(sentinelCountQuery.toString(), null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
        }
        else
        {
            int count = getIntColumn(cursor, "c");
            cursor.close();

            if (count > 0)
            {
                hasSentinelMove = true;
            }
        }

        return hasSentinelMove;
    }

    /**
     * Returns the sentinel move with the lowest move_index: with sentinels at indices 4 and 6, it
     * fetches the move at index 4. Returns null when the game has none.
     */
    public final Move findFirstSentinelMove(long gameId)
    {
        Move move = null;

        if (hasSentinelMove(gameId))
        {
            int minIndex = 0;

            StringBuilder findMoveQuery = new StringBuilder();
            findMoveQuery.append("SELECT MIN(" + "move_index" + ") AS minMoveIndex FROM ");
            findMoveQuery.append(getTableName());
            findMoveQuery.append(" WHERE " + "game_id" + " = ");
            findMoveQuery.append(gameId);
            findMoveQuery.append(" AND " + "move_id" + " = -1");

            Cursor cursor = getDatabase().getCursor(findMoveQuery.toString(), null);

            if (!cursor.moveToFirst())
            {
                cursor.close();
            }
            else
            {
                minIndex = getIntColumn(cursor, "minMoveIndex");
                cursor.close();

                move = findByGameIdAndIndex(gameId, minIndex);
            }
        }

        return move;
    }

    /**
     * Deletes the move at moveIndex and every later one of that game. With moves 0 to 5 and
     * moveIndex 3, moves 3, 4 and 5 go and moves 0 to 2 remain.
     */
    public final void deleteFromIndex(long gameId, int moveIndex)
    {
        StringBuilder deleteQuery = new StringBuilder();
        deleteQuery.append("DELETE FROM ");
        deleteQuery.append(getTableName());
        deleteQuery.append(" WHERE " + "game_id" + " = ?");
        deleteQuery.append(" AND " + "move_index" + " >= ?");

        String[] args = {""+gameId, ""+moveIndex};

        getDatabase().executeSqlStatementWithArgs(deleteQuery.toString(), args);
    }

    /**
     * The row is found by game and move_index rather than by move_id, so a move still holding the
     * sentinel id -1 can receive its new id and timestamp here.
     */
    public final void updateMove(long gameId, int moveIndex, long newId, Date createdAt)
    {
        StringBuilder updateQuery = new StringBuilder();
        updateQuery.append("UPDATE ");
        updateQuery.append(getTableName());
        updateQuery.append(" SET " + "move_id" + " = ?, ");
        updateQuery.append("createdAt" + " = ?");
        updateQuery.append(" WHERE " + "game_id" + " = ? AND ");
        updateQuery.append("move_index" + " = ?");

        // The argument order matches the placeholders: new id, formatted date, game id, index. The
        // date goes through the same DateUtils.formatDate call as in toContentValues.
        String[] args = {""+newId, DateUtils.formatDate(createdAt), ""+gameId, ""+moveIndex};

        getDatabase().executeSqlStatementWithArgs(updateQuery.toString(), args);
    }
}
