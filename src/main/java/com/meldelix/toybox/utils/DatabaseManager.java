/*
 * Keeps one DatabaseManager per caller-chosen id in a static map and wraps an SQLiteDatabase with
 * row, table, column, index and raw-SQL helpers. initialize registers a manager and builds its
 * DatabaseHelper; openDatabase must then run, because getWritableDatabase fires the helper
 * callbacks that store the handle in the package-private database field that every query method
 * uses. Each public method locks the manager, so the transaction helpers it calls reenter the same
 * lock. Row writes run in a transaction that commits only when the statement returns normally.
 * Write failures are logged and turned into a status value, while read failures are rethrown as
 * IllegalArgumentException.
 */
package com.meldelix.toybox.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages access to a named SQLite database.
 */
public final class DatabaseManager {

    /**
     * Registry keyed by the id passed to initialize, guarded by the class lock that both static
     * methods hold, so getInstance never sees a manager whose helper is not yet set.
     */
    private static Map<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();
    private final Context context;
    private String databaseName = null;
    private int version = 0;
    /**
     * Gates the Log.i and Log.e calls of every method except endTransaction, which always logs its
     * failure.
     */
    private boolean loggingEnabled;
    /**
     * Package-private so DatabaseHelper can store the handle from its create, upgrade and open
     * callbacks. It stays null until openDatabase runs, and methods that use it before then fall
     * into their catch blocks.
     */
    SQLiteDatabase database = null;
    /**
     * Only ever true in this class, so beginTransaction, setTransactionSuccessful and
     * endTransaction act whenever database is non-null.
     */
    private boolean transactionsEnabled = true;
    private DatabaseHelper helper = null;

    /**
     * A null id throws IllegalStateException, while an id that was never initialized returns null
     * from the map lookup, so callers must check the result.
     */
    public static synchronized DatabaseManager getInstance(String id) {
        if (id == null) {
            throw new IllegalStateException("Invalid database handle - was the AppModel initialized?");
        }
        return instances.get(id);
    }

    /**
     * A repeated id throws before anything is built. The manager is stored under id before its
     * helper exists, but this method and getInstance share the class lock, so no caller can fetch
     * it in that state. The database is not opened here; openDatabase does that.
     */
    public static synchronized DatabaseManager initialize(String id, Context context, String dbName, int dbVersion, DatabaseListener databaseListener) {
        if (instances.containsKey(id)) {
            throw new IllegalArgumentException("Attempt to initialize a database that has already been initialized");
        }
        DatabaseManager dm = new DatabaseManager(context, dbName, dbVersion);
        instances.put(id, dm);
        dm.helper = new DatabaseHelper(context, dm.databaseName, dm.version, dm, databaseListener);

        return dm;
    }

    private DatabaseManager(Context context, String databaseName, int version) {
        // Keeps the application context, which openDatabase later uses to find the database file
        // path.
        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
        this.version = version;
        loggingEnabled = false;
    }

    public final int updateRow(String tableName, long primaryKeyValue, ContentValues values) {
        // Returned as -1 when the update throws, which differs from the 0 a successful update
        // matching no row returns.
        int rowsAffected = -1;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "updateRow: " + tableName + " primaryKey: " + primaryKeyValue + " values: " + values);

            try {
                beginTransaction();
                // Matches the pk column that createTable gives every table; a key of 42 binds as
                // the string "42" to the placeholder.
                String where = " pk = ?";
                String[] whereArgs = new String[]{String.valueOf(primaryKeyValue)};
                rowsAffected = database.update(tableName, values, where, whereArgs);
                // Reached only when update returned normally; without it, the endTransaction in
                // the finally block rolls the change back.
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "updateRow exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
            } finally {
                endTransaction();
            }
        }

        return rowsAffected;
    }

    public final int insertRow(String tableName, ContentValues values) {
        // Stays 0 when the insert throws, so a result of 0 means failure; the row id from
        // insertOrThrow is narrowed to int.
        int primaryKey = 0;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "insertRow: " + tableName + " values: " + values);

            try {
                beginTransaction();
                String nullColumnHack = null;
                // insertOrThrow, unlike insert, throws when the insert fails, so failures reach
                // the catch block instead of yielding -1.
                primaryKey = (int) database.insertOrThrow(tableName, nullColumnHack, values);
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "insertRow exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
            } finally {
                endTransaction();
            }
        }

        return primaryKey;
    }

    public final boolean clearTable(String tableName) {
        boolean success = true;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "removeRow: " + tableName);

            StringBuilder query = new StringBuilder();
            // Has no WHERE clause, so every row of the table is removed in one transaction; a
            // missing table makes execSQL throw and the method return false.
            query.append("DELETE FROM ").append(tableName);

            try {
                beginTransaction();
                database.execSQL(query.toString());
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "removeRow exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            } finally {
                endTransaction();
            }
        }
        return success;
    }

    public final boolean deleteRow(String table, int primaryKey) {
        boolean success = true;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "removeRow: " + table + " primaryKey: " + primaryKey);

            StringBuilder sql = new StringBuilder();
            // For table toys and key 5 this builds DELETE FROM toys WHERE pk=5, with the key
            // written into the text rather than bound.
            sql.append("DELETE FROM ").append(table).append(" WHERE pk=").append(primaryKey);

            try {
                beginTransaction();
                database.execSQL(sql.toString());
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "removeRow exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            } finally {
                endTransaction();
            }
        }
        return success;
    }

    public final boolean deleteRowByKey(String table, String keyCol, long keyValue) {
        boolean success = true;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "removeRow: " + table + " key: " + keyValue);

            StringBuilder query = new StringBuilder();
            // Generalizes deleteRow to any key column: table toys, keyCol sku and value 9 give
            // DELETE FROM toys WHERE sku = 9.
            query.append("DELETE FROM ").append(table).append(" WHERE ").append(keyCol).append(" = ").append(keyValue);

            try {
                beginTransaction();
                database.execSQL(query.toString());
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "removeRow exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            } finally {
                endTransaction();
            }
        }
        return success;
    }

    public final Cursor getRow(String table, String[] columns, int primaryKey) {
        // Uses the pk column that createTable creates, with no ordering.
        String keyCol = "pk";
        return getRowByKey(table, columns, keyCol, primaryKey);
    }

    /**
     * Joins the columns with commas, so table toys and columns {id, name} give SELECT id, name
     * FROM toys. An empty array gives SELECT  FROM toys, which is not valid SQL.
     */
    public static String buildSelectQuery(String tableName, String[] columns) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        boolean first = true;
        for (String column : columns) {
            if (first) {
                query.append(column);
                first = false;
            } else
                query.append(", ").append(column);
        }
        query.append(" FROM ").append(tableName);

        return query.toString();
    }

    public final Cursor getRowByKey(String table, String[] columns, String keyCol, long keyValue) {
        return getRowByKeyOrdered(table, columns, keyCol, keyValue, null);
    }

    /**
     * The returned cursor belongs to the caller, who must close it. The key is bound as a string
     * to the single placeholder, so name, pk 5 and order column name give SELECT name FROM toys
     * WHERE pk=? ORDER BY name with argument "5".
     */
    public final Cursor getRowByKeyOrdered(String table, String[] columns, String keyCol, long keyValue, String orderByColumn) {
        Cursor cursor;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "getRowByKey: " + table + " key: " + keyValue);

            StringBuilder query = new StringBuilder();
            query.append(buildSelectQuery(table, columns));
            query.append(" WHERE ").append(keyCol).append("=?");
            if (orderByColumn != null) {
                query.append(" ORDER BY ").append(orderByColumn);
            }

            try {
                cursor = database.rawQuery(query.toString(), new String[]{"" + keyValue});
            } catch (Exception e) {
                String msg = "getRowByKey exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                // Unlike the write methods, read failures are rethrown rather than reported by a
                // return value, and the original exception is kept as the cause.
                throw new IllegalArgumentException("Could not create cursor for sql: " + table + " - " + orderByColumn, e);
            }
        }
        return cursor;
    }

    /**
     * Builds the same column list as buildSelectQuery with no WHERE clause, so the cursor covers
     * the whole table.
     */
    public final Cursor getAllRows(String table, String[] columns) {
        Cursor cursor;

        synchronized (this) {
            if (loggingEnabled) Log.i(databaseName, "getAllRows: " + table);

            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            boolean first = true;
            for (String column : columns) {
                if (first) {
                    query.append(column);
                    first = false;
                } else
                    query.append(", ").append(column);
            }
            query.append(" FROM ").append(table);

            try {
                cursor = database.rawQuery(query.toString(), null);
            } catch (Exception e) {
                String msg = "getAllRows exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                throw new IllegalArgumentException("Could not create cursor for sql: " + table + " - " + Arrays.toString(columns), e);
            }
        }
        return cursor;
    }

    /**
     * Runs outside any transaction. The index name is the column, then the table, then Index, so
     * column name on table toys gives CREATE INDEX nametoysIndex ON toys (name), and adding the
     * same pair twice fails on the existing name and returns false.
     */
    private boolean addIndex(String column, String tableName) {
        boolean success = true;

        synchronized (this) {
            StringBuilder query = new StringBuilder();
            query.append("CREATE INDEX ").append(column).append(tableName).append("Index ON ").append(tableName).append(" (").append(column).append(")");

            if (loggingEnabled) Log.i(databaseName, "addIndexToColumn " + query);

            try {
                database.execSQL(query.toString());
            } catch (Exception e) {
                String msg = "addIndexToColumn exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }
        }
        return success;
    }

    /**
     * Builds a two-column index named from both columns and the table. The rewrite flag decides
     * whether the UNIQUE keyword appears, so false gives a plain index such as CREATE  INDEX
     * abtoysIndex ON toys (a,b). It runs outside any transaction and reports failures, such as an
     * existing index name, as false.
     */
    public final boolean addUniqueIndex(String columnName, String column2Name, String tableName, boolean rewrite) {
        boolean success = true;

        synchronized (this) {

            StringBuilder query = new StringBuilder();
            query.append("CREATE ").append(rewrite ? "UNIQUE" : "").
                    append(" INDEX ").append(columnName).append(column2Name).append(tableName).append("Index ON ").
                    append(tableName).append(" (").append(columnName).append(",").append(column2Name).append(")");

            if (loggingEnabled) Log.i(databaseName, "addUniqueIndexToColumn " + query);

            try {
                database.execSQL(query.toString());
            } catch (Exception e) {
                String msg = "addUniqueIndexToColumn exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }
        }
        return success;
    }

    public final boolean addColumn(String id, String tableName, int type, boolean index) {
        boolean success = true;

        synchronized (this) {

            if (loggingEnabled)
                Log.i(databaseName, "addColumn columnName: " + id + " tableName: " + tableName + " type: " + type + " withIndex: " + index);

            // Maps the caller's type code to an SQLite column affinity
            String columnType = "";
            // An unknown code throws IllegalArgumentException here, before any SQL runs and
            // outside the try, so it reaches the caller instead of becoming a false result.
            switch (type) {
                case 1:
                case 2:
                case 7:
                    columnType = "NUMERIC";
                    break;
                case 3:
                    columnType = "REAL";
                    break;
                case 4:
                case 5:
                    columnType = "TEXT";
                    break;
                case 6:
                    columnType = "BLOB";
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported database type: " + type);
            }

            try {
                StringBuilder query = new StringBuilder();
                // Type code 3 for column price on toys gives ALTER TABLE toys ADD price REAL; this
                // statement and the index below run outside any transaction.
                query.append("ALTER TABLE ").append(tableName).append(" ADD ").append(id).append(" ").append(columnType);
                database.execSQL(query.toString());
            } catch (Exception e) {
                String msg = "addColumn exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }

            // The index is built only after the column exists. Its result replaces success, so a
            // failed index makes the method return false even though the column was added.
            if (index && success) {
                success = addIndex(id, tableName);
            }
        }
        return success;
    }

    /**
     * Runs the ALTER TABLE DROP statement directly, without a transaction, and returns false if
     * execSQL throws.
     */
    public final boolean dropColumn(String columnName, String tableName) {
        boolean success = true;

        synchronized (this) {

            try {
                StringBuilder query = new StringBuilder();
                query.append("ALTER TABLE ").append(tableName).append(" DROP ").append(columnName);
                database.execSQL(query.toString());
            } catch (Exception e) {
                String msg = "dropColumn exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }

        }

        return success;
    }

    /**
     * Has the same behaviour as addColumn, since both names reach one implementation.
     */
    public final boolean addColumnWithType(String id, String tableName, int type, boolean index) {
        return addColumn(id, tableName, type, index);
    }

    /**
     * Returns false when the table does not exist, because the statement has no IF EXISTS.
     */
    public final boolean dropTable(String tableName) {
        boolean success = true;

        synchronized (this) {

            try {
                String query = "DROP TABLE " + tableName;
                database.execSQL(query);
            } catch (Exception e) {
                String msg = "dropTable exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }
        }

        return success;
    }

    public final boolean createTable(String newTableName) {
        boolean success = true;

        synchronized (this) {
            try {
                // New tables hold only the autoincrementing pk column that the row methods key on,
                // and other columns come from addColumn. An existing table name makes the
                // statement fail and the method return false.
                String query = "CREATE TABLE " + newTableName + "(pk INTEGER PRIMARY KEY AUTOINCREMENT)";
                database.execSQL(query);
            } catch (Exception e) {
                String msg = "createTable exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }
        }
        return success;
    }

    public final boolean executeSqlStatement(String sqlStmt) {
        return executeSqlStatementWithArgs(sqlStmt, null);
    }

    /**
     * Binds args in order to the ? placeholders in sqlStmt. With null args the plain execSQL form
     * runs, so the statement must then contain no placeholders.
     */
    public final boolean executeSqlStatementWithArgs(String sqlStmt, String[] args) {
        boolean success = true;

        synchronized (this) {

            if (loggingEnabled) Log.i(databaseName, "executeSqlStatement: " + sqlStmt);

            try {
                beginTransaction();
                if (args == null) {
                    database.execSQL(sqlStmt);
                } else {
                    database.execSQL(sqlStmt, args);
                }
                setTransactionSuccessful();
            } catch (Exception e) {
                String msg = "executeSqlStatement exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            } finally {
                endTransaction();
            }
        }

        return success;
    }

    /**
     * Turns null args into an empty array, so the sql must then have no placeholders; the caller
     * closes the returned cursor.
     */
    public final Cursor getCursor(String sql, String[] args) {
        Cursor cursor;

        synchronized (this) {
            if (loggingEnabled) Log.i(databaseName, "getCursor sql: " + sql);

            try {
                if (args == null) {
                    cursor = database.rawQuery(sql, new String[]{});
                } else {
                    cursor = database.rawQuery(sql, args);
                }
            } catch (Exception e) {
                if (loggingEnabled) Log.e(databaseName, "getCursor exception: " + e, e);
                ServiceLocator.getLogger().add("getCursor exception: " + e);
                throw new IllegalArgumentException("Could not create cursor for sql: " + sql, e);
            }

        }

        return cursor;
    }

    /**
     * Appends whereClause after WHERE as given, and whereArgs fill its ? placeholders in order.
     * For example, columns {name}, table toys, clause age > ? and args {"3"} give SELECT name FROM
     * toys WHERE age > ?.
     */
    public final Cursor getCursorWithWhereClause(String tableName, String[] columns, String whereClause, String[] whereArgs) {
        Cursor cursor;

        synchronized (this) {
            if (loggingEnabled) Log.i(databaseName, "getCursorWithWhereClause: " + tableName + " where: " + whereClause);

            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            boolean first = true;
            for (String column : columns) {
                if (first) {
                    query.append(column);
                    first = false;
                } else
                    query.append(", ").append(column);
            }
            query.append(" FROM ").append(tableName);
            query.append(" WHERE ").append(whereClause);

            try {
                cursor = database.rawQuery(query.toString(), whereArgs);
            } catch (Exception e) {
                String msg = "getCursorWithWhereClause exception: " + e;
                if (loggingEnabled) Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                throw new IllegalArgumentException("Could not create cursor for sql: " + tableName + " - " + whereClause, e);
            }
        }

        return cursor;
    }

    /**
     * Begin a transaction, if transactions are enabled and the database is set.
     */
    public final void beginTransaction() {
        synchronized (this) {
            // Skips silently while database is null, so the statement that follows fails by itself
            // and the caller's catch logs it. SQLiteDatabase nests these calls, so a caller can
            // wrap several write methods in its own begin, successful and end sequence.
            if (transactionsEnabled && database != null) {
                database.beginTransaction();
            }
        }
    }

    /**
     * End the current transaction.
     */
    public final boolean endTransaction() {
        boolean success = true;
        synchronized (this) {
            try {
                if (transactionsEnabled && database != null) {
                    // The inTransaction check lets the finally blocks call this even when
                    // beginTransaction was skipped or threw, without failing for lack of a
                    // transaction. Any change not marked successful is rolled back here.
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            } catch (Exception e) {
                String msg = "EndTransaction Exception: " + e;
                // Logged regardless of loggingEnabled; the write methods in this class ignore the
                // returned status.
                Log.e(databaseName, msg);
                ServiceLocator.getLogger().add(msg);
                success = false;
            }
        }
        return success;
    }

    /**
     * Set the current transaction to successful.
     */
    public final void setTransactionSuccessful() {
        synchronized (this) {
            // Marks the innermost open transaction, so the next endTransaction commits it instead
            // of rolling it back.
            if (transactionsEnabled && database != null) {
                database.setTransactionSuccessful();
            }
        }
    }

    /**
     * Open the database.
     */

    public final void openDatabase() {
        synchronized (this) {
            // Reopens only when there is no handle or the handle was closed; otherwise the method
            // does nothing.
            if (database == null || !database.isOpen()) {
                try {
                    // getWritableDatabase runs the helper's onCreate or onUpgrade when needed,
                    // then onOpen. Those callbacks also set database by locking this manager,
                    // which the current thread already holds.
                    database = helper.getWritableDatabase();
                } catch (SQLiteException e) {
                    // After a failure, the file and its folder are checked in order, and the first
                    // failing check picks the message, with the usable space appended. If every
                    // check passes, the original exception is rethrown unchanged.
                    File databaseFile = context.getDatabasePath(this.databaseName);
                    if (null == databaseFile) {
                        throw new SQLiteException("Error opening database: We have no idea where to put the file.");
                    }

                    // For a database file that does not exist yet, the space is taken from its
                    // nearest existing folder.
                    long availableBytes =  usableSpace(databaseFile);
                    File parentDirectory = databaseFile.getParentFile();
                    if (null == parentDirectory) {
                        throw new SQLiteException("Error opening database: The database file has no parent. Available space: " + availableBytes);
                    } else if (!parentDirectory.exists()) {
                        throw new SQLiteException("Error opening database: The database directory does not exist. Available space: " + availableBytes);
                    } else if (!parentDirectory.isDirectory()) {
                        throw new SQLiteException("Error opening database: The database directory is not a directory. Available space: " + availableBytes);
                    } else if (!parentDirectory.canRead()) {
                        throw new SQLiteException("Error opening database: The database directory cannot be read. Available space: " + availableBytes);
                    } else if (!parentDirectory.canWrite()) {
                        throw new SQLiteException("Error opening database: The database directory cannot be written. Available space: " + availableBytes);
                    } else if (!databaseFile.exists()) {
                        throw new SQLiteException("Error opening database: The database file does not exist. Available space: " + availableBytes);
                    } else if (!databaseFile.canRead()) {
                        throw new SQLiteException("Error opening database: The database file cannot be read. Available space: " + availableBytes);
                    } else if (!databaseFile.canWrite()) {
                        throw new SQLiteException("Error opening database: The database file cannot be written. Available space: " + availableBytes);
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Usable space of the nearest existing file or folder on the path, or 0 if none exists.
     */
    private static long usableSpace(File file) {
        File current = file;
        // Walks up the parents until one exists, so a missing databases folder under an existing
        // app folder reports the app folder's space. If no path element exists, it returns 0.
        while (current != null && !current.exists()) {
            current = current.getParentFile();
        }
        return current == null ? 0 : current.getUsableSpace();
    }

    @Override
    public final String toString() {
        // For name toys.db and version 3 this gives DatabaseManager for toys.db:3.
        return "DatabaseManager for " + databaseName + ":" + version;
    }
}
