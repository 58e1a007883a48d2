package com.meldelix.wfframework.data;

import com.meldelix.toybox.utils.DatabaseListener;
import com.meldelix.wfframework.ServiceLocator;

/**
 * Listens for database creation and upgrade events and forwards them to the data service.
 */
public final class ProgressListener implements DatabaseListener {

	private String userId;
	
    public ProgressListener(String userId) {
        this.userId = userId;
    }

    /** @see com.meldelix.toybox.utils.DatabaseListener */
    @Override
    public final void onCreate() {
        // A newly created database starts with every data manager reset.
        clearCaches();
    }

    /** @see com.meldelix.toybox.utils.DatabaseListener */
    @Override
    public final void onUpgrade(final int oldVersion, final int newVersion) {
        // Only an upgrade that lands exactly on 100 refreshes and then resets. Any other change,
        // including a downgrade, goes to dispatchProgress: 99 to 100 refreshes, 100 to 101
        // dispatches.
        if (oldVersion < newVersion && newVersion == 100) {
            ServiceLocator.getConfigStore().refreshAllData();
            clearCaches();
        } else {
            ServiceLocator.getConfigStore().dispatchProgress(oldVersion, newVersion);
        }
    }

    /** Resets all data managers. */
    private static void clearCaches() {
        ServiceLocator.getConfigStore().resetAllData();
    }
}
