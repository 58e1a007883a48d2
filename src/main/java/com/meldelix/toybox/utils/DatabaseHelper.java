package com.meldelix.toybox.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The class that does the actual work with the database when it is created,
 * upgraded, etc..
 * This is meant to be wrapped into the DatabaseManager, and so it's
 * not really meant to be used on its own.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    private DatabaseManager manager = null;
    private DatabaseListener listener = null;

    DatabaseHelper(Context context, String name,
                          int version, DatabaseManager m, DatabaseListener databaseListener) {
        // A null factory means the default cursor factory.
        super(context, name, null, version);
        manager = m;
        listener = databaseListener;
    }

    /**
     * Sets the database that the manager is using; the rest of the work
     * is done in the listener's callback.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Set under the manager's lock before the listener runs, so the listener can use manager
        // methods on this db.
        synchronized(manager) {
            manager.database = db;
        }
        // openDatabase holds the manager's lock on this thread, so no other thread uses the
        // manager meanwhile.
        listener.onCreate();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized(manager) {
            manager.database = db;
        }
        listener.onUpgrade(oldVersion, newVersion);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        // Runs on every open, so database is set even when no create or upgrade happened.
        synchronized(manager) {
            manager.database = db;
        }
        DatabaseListener dbListener = listener;
    }
}
