/*
 * Single shared holder of the preferences and file access implementations, which start as the
 * PrefsManager and FileAccessManager singletons; the setters swap in another implementation for
 * every caller that reads the getters afterwards.
 */
package com.meldelix.core.localstorage;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.localstorage.fileaccess.FileAccessManager;
import com.meldelix.core.localstorage.preferences.Prefs;
import com.meldelix.core.localstorage.preferences.PrefsManager;

/**
 * Holds the preferences and file access managers used for local storage
 */
public enum LocalStorage {
    /**
     * As the only constant, every caller shares these two fields.
     */
    INSTANCE;

    public final Prefs getPrefsManager() {
        return mPreferencesManager;
    }

    /**
     * Accepts null, after which getPrefsManager returns null.
     */
    public final void setPrefsManager(Prefs prefsManager) {
        mPreferencesManager = prefsManager;
    }

    public final FileAccess getFileAccessManager() {
        return mFileAccessManager;
    }

    /**
     * Accepts null, after which getFileAccessManager returns null.
     */
    public final void setFileAccessManager(FileAccess fileAccessManager) {
        mFileAccessManager = fileAccessManager;
    }

    private Prefs mPreferencesManager = PrefsManager.INSTANCE;

    private FileAccess mFileAccessManager = FileAccessManager.INSTANCE;
}
