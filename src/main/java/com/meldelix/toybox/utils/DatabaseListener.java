package com.meldelix.toybox.utils;

/**
 * Called during openDatabase, after the manager's database is already set.
 */
public interface DatabaseListener {
    /**
     * Called when the database is upgraded to a new version, to run any
     * extra steps that the upgrade needs.
     */
    void onUpgrade(int oldVersion, int newVersion);

    /**
     * Called when the database is created for the first time on this device,
     * to set up the rest of the database, like any indexes.
     */
    void onCreate();
}
