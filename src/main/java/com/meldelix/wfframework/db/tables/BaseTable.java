/*
 * Provides shared mapping and create, read, update and delete plumbing for per-entity tables.
 * Subclasses supply conversion to ContentValues and from Cursor, the SQL table name, the column
 * list and the key column. The base class then runs inserts, lookups, deletes and field updates
 * through the DatabaseManager instance picked by the name given to setTableName. Readers move the
 * cursor with moveToFirst before handing it to fromCursor or readList, and close it before
 * returning.
 */
package com.meldelix.wfframework.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldelix.toybox.utils.DatabaseManager;
import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.wfframework.model.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTable<T extends Entity> {

    /**
     * Passed to DatabaseManager.getInstance by every database call here, and assigned only by
     * setTableName, so each call passes null until that runs. It is separate from getTableName,
     * which names the SQL table inside statements.
     */
    private String tableName;

    protected abstract ContentValues toContentValues(T ent);

    protected abstract T fromCursor(Cursor crs);

    protected abstract String getTableName();

    protected abstract String[] getColumns();

    /**
     * Column matched by updateFields, findByKey and deleteByKey; it can differ from the local pk
     * that findByPk uses.
     */
    protected abstract String getPrimaryKeyColumn();

    public final DatabaseManager getDatabase() {
        return DatabaseManager.getInstance(tableName);
    }

    /**
     * Builds one parameterized UPDATE, binding values in the map's iteration order and the key
     * last. For {display_state=2} and key 5 on games it runs UPDATE games SET display_state = ?
     * WHERE game_id = ? with args [2, 5]. An empty map returns before any SQL.
     */
    protected final void updateFields(Map<String, String> values, long key) {
        if (values.size() == 0) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" SET ");

        // update the ones we want
        boolean first = true;
        List<String> params = new ArrayList<String>();

        for(Map.Entry<String, String> e : values.entrySet()) {
            if (!first) {
                sql.append(",");
            }
            first = false;
            sql.append(e.getKey()).append(" = ?");
            params.add(e.getValue());
        }

        sql.append(" WHERE ").append(getPrimaryKeyColumn()).append(" = ? ");
        params.add("" + key);

        DatabaseManager.getInstance(tableName).executeSqlStatementWithArgs(sql.toString(), params.toArray(new String[params.size()]));
    }


    // helper functions to escape quotes
    protected static String escapeQuotes(String str) {
        return (str != null) ? str.replaceAll("[']", "\\\'") : null;
    }

    /**
     * Reverses serializeMap by splitting on ~ and pairing each even-indexed piece with the next
     * one: "a~1~b~2" gives {a=1, b=2}, and a trailing unpaired piece, as in "a~1~b", is dropped.
     * Null or empty input returns null rather than an empty map.
     */
    protected static Map<String, String> parseMap(String str) {
        Map<String, String> values = null;

        if ((str != null) && (str.length() != 0)) {
            String[] pairs = str.split("~");
            values = new HashMap<String, String>();
            for (int xx = 0; xx < pairs.length; xx+=2) {
                if (pairs.length > xx+1) {
                    values.put(new StringBuffer(pairs[xx]).toString(), new StringBuffer(pairs[xx+1]).toString());
                }
            }
        }

        return values;
    }

    /**
     * Joins entries as key~value~key~value in the map's iteration order, and a null or empty map
     * gives null. Pairs survive parseMap only when no key or value contains ~.
     */
    protected static String serializeMap(Map<String, String> map) {
        String serialized = null;
        if ((map != null) && (map.size() != 0)) {
            StringBuilder str = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!first) {
                    str.append("~");
                }

                first = false;
                str.append(entry.getKey()).append("~").append(entry.getValue());
            }

            serialized = str.toString();
        }

        return serialized;
    }


    /**
     * Stored text equal to "null" comes back as Java null, so that literal word cannot be read
     * back as a value.
     */
    protected static String getStringColumn(Cursor cursor, String key) {
        String str = cursor.getString(cursor.getColumnIndex(key));
        if ((str != null) && (str.equals("null"))) {
            str = null;
        }

        return str;
    }

    protected static int getIntColumn(Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndex(key));
    }

    protected static Date getDateColumn(Cursor cursor, String key) {
        return DateUtils.parseDate(cursor.getString(cursor.getColumnIndex(key)));
    }

    protected static long getLongColumn(Cursor cursor, String key) {
        return cursor.getLong(cursor.getColumnIndex(key));
    }

    /**
     * Any nonzero integer reads as true; GameTable writes these columns as 1 or 0.
     */
    protected static boolean getBooleanColumn(Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndex(key)) != 0;
    }

    /**
     * Maps the current row first and advances until moveToNext fails, so the caller must already
     * have moved to a valid row. The caller also closes the cursor afterwards.
     */
    protected final List<T> readList(Cursor sCursor) {
        List<T> list = new ArrayList<T>(sCursor.getCount());
        do {
            list.add(this.fromCursor(sCursor));
        } while(sCursor.moveToNext());
        return list;
    }

    public final void setTableName(String name) {
        this.tableName = name;
    }

    /**
     * The value insertRow returns becomes the entity's primary key, which
     * ChatMessageTable.saveMessage reads right after inserting.
     */
    public final void insert(T entity) {
        ContentValues values = toContentValues(entity);
        entity.setPrimaryKey(DatabaseManager.getInstance(tableName).insertRow(getTableName(), values));
    }

    /**
     * Looks up by local integer pk and returns null when no row matches; the cursor is closed on
     * both paths.
     */
    public final T findByPk(int primaryKey) {
        T ent = null;
        Cursor sCursor = DatabaseManager.getInstance(tableName).getRow(getTableName(), getColumns(), primaryKey);

        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
        } else {
            ent = fromCursor(sCursor);
            sCursor.close();
        }

        return ent;
    }

    /**
     * Matches getPrimaryKeyColumn against a long key instead of the local pk, and returns null on
     * no match.
     */
    public T findByKey(long key) {
        T ent = null;
        Cursor sCursor = DatabaseManager.getInstance(tableName).getRowByKey(getTableName(), getColumns(), getPrimaryKeyColumn(), key);

        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
        } else {
            ent = fromCursor(sCursor);
            sCursor.close();
        }

        return ent;
    }

    public List<T> findAll() {
        List<T> list;
        Cursor sCursor = DatabaseManager.getInstance(tableName).getAllRows(getTableName(), getColumns());
        if(!sCursor.moveToFirst()) {
            // No result found.
            sCursor.close();
            list = new ArrayList<T>();
        } else {
            list = this.readList(sCursor);
            sCursor.close();
        }
        return list;
    }

    public void deleteByPk(int primaryKey) {
        DatabaseManager.getInstance(tableName).deleteRow(getTableName(), primaryKey);
    }

    public void deleteByKey(long key) {
        DatabaseManager.getInstance(tableName).deleteRowByKey(getTableName(), getPrimaryKeyColumn(), key);
    }

    public void deleteAll() {
        DatabaseManager.getInstance(tableName).clearTable(getTableName());
    }

    public void dropTable() {
        DatabaseManager.getInstance(tableName).dropTable(getTableName());
    }

    public void onUpgrade(int oldVer, int newVer) {
    }
}
