/*
 * Extends DataManager and implements WordsDataStore by forwarding work to three components from
 * ComponentLocator: the cache, the store and the manager. Each lifecycle hook calls the superclass
 * first, then applies the same step to all three, in the order cache, store, manager. The instance
 * also keeps its own private preferences file. `init` must run before `getPreferences` or
 * `clearSession`, since it is what sets that file.
 */
package com.meldelix.words_intl.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.data.DataManager;
import com.meldelix.words_intl.ComponentLocator;
import com.meldelix.words_intl.data2.TileRack;
import com.meldelix.words_intl.data2.TurnRecord;

public final class WordsPreferences extends DataManager implements WordsDataStore {
    
    /**
     * Stays null until `init` runs.
     */
    private SharedPreferences prefs;

    /**
     * Initialises the underlying data layers
     */
    @Override
    public final void init(Context context, String dbFilename, String userID, int dbVersion) {
        super.init(context, dbFilename, userID, dbVersion);
        prefs = context.getSharedPreferences("WordsUserPreferences", Context.MODE_PRIVATE);
    }

    // Cache objects
    @Override
    public final TileRack saveGame(TileRack game) { ComponentLocator.getCache().save(game); return game; }
    /**
     * Returns whatever the cache finds for that pair. The save methods return the same object they
     * were given.
     */
    @Override
    public final TileRack loadGame(long parentGameID, long userID) { return ComponentLocator.getCache().findByGameAndUser(parentGameID, userID); }
    @Override
    public final TurnRecord saveRecord(TurnRecord record) { ComponentLocator.getStore().save(record); return record; }
    
    @Override
    protected final void clearUserCaches(Context context, String userID) {
    	super.clearUserCaches(context, userID);
        // Points the three components at tables named after the user ID, so each user's data is
        // kept apart.
        ComponentLocator.getCache().setTableName(userID);
        ComponentLocator.getStore().setTableName(userID);
        ComponentLocator.getManager().setTableName(userID);
    }
    
    @Override
    public final void clearAllData() {
        // Does the same deletions as `clearGameData`; only the superclass calls differ.
        super.clearAllData();
        ComponentLocator.getCache().deleteAll();
        ComponentLocator.getStore().deleteAll();
        ComponentLocator.getManager().deleteAll();
    }

    @Override
    public final void clearGameData() {
        super.clearGameData();
        ComponentLocator.getCache().deleteAll();
        ComponentLocator.getStore().deleteAll();
        ComponentLocator.getManager().deleteAll();
    }

    @Override
    public final void resetAllData() {
        super.resetAllData();
        ComponentLocator.getCache().createTable();
        ComponentLocator.getStore().createTable();
        ComponentLocator.getManager().createTable();
    }

    /**
     * Despite the name, this drops all three tables after the superclass refresh.
     */
    @Override
    public final void refreshAllData() {
        super.refreshAllData();
        ComponentLocator.getCache().dropTable();
        ComponentLocator.getStore().dropTable();
        ComponentLocator.getManager().dropTable();
    }
    
    @Override
    public final void dispatchProgress(int current, int max) {
        super.dispatchProgress(current, max);
        // Each component receives the progress values as upgrade steps.
        ComponentLocator.getCache().onUpgrade(current, max);
        ComponentLocator.getStore().onUpgrade(current, max);
        ComponentLocator.getManager().onUpgrade(current, max);
    }

    @Override
    public final void updateGameData(long id, String data) {
        // Sends the data to the analytics tracker only; the superclass is not called.
        com.meldelix.wfframework.ServiceLocator.getAnalyticsTracker().updateGameData(id, data);
    }

    @Override
    public final void putGame(TileRack game) { ComponentLocator.getCache().insert(game); }
    @Override
    public final void putRecord(TurnRecord record) { ComponentLocator.getStore().insert(record); }
    @Override
    public final SharedPreferences getPreferences() { return prefs; }
    
    @Override
    public final void updateUserStats(long userID, long userHash, long userVersion, java.util.Map<String, String> nameVersions, java.util.Map<String, String> unlockedFeatures) {
    	// Keeps the smallest userVersion seen, with Integer.MAX_VALUE as the default. For example,
    	// if 5 is stored, a userVersion of 3 replaces it, and a userVersion of 7 leaves it
    	// unchanged.
    	if (userVersion < ServiceLocator.getReporter().getLong("IAPSeenMinAmt", 2147483647L)) {
    		ServiceLocator.getReporter().putLong("IAPSeenMinAmt", userVersion);
    	}
    	super.updateUserStats(userID, userHash, userVersion, nameVersions, unlockedFeatures);
    }
    
	@Override
	public final void clearSession() {
		super.clearSession();
        // Removes every key in this preferences file and writes the change synchronously with
        // commit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
	}

}
