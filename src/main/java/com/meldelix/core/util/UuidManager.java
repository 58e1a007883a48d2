package com.meldelix.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;

import java.util.UUID;

/**
 * Keeps a single id per app install, cached in a static field and backed up in the
 * "uuid_preferences" shared preferences.
 */
public class UuidManager {
    private static final String TAG = "UuidManager";
    
    private static final String UUID_KEY = "uuid";
    public static final String BACKUP_PERFERENCES_FILE_NAME = "uuid_preferences";
    
    private static String mUuid = null;
    
    
    /**
     * Order matters: the in-memory value comes first, then the saved one, and a new id is made
     * only when both are missing. Once an id is saved, every later call returns it.
     */
    public static String getUuid(Context context) {
        // Check if the local instance is already set.
        if (mUuid == null) {
            // Restore the uuid.
            mUuid = restore(context);
            if (mUuid == null) {
                // Generate uuid
                mUuid = generateNewUuid();
                
                Log.d(TAG, "Saving UUID: " + mUuid);
                // Save the generated uuid.
                save(mUuid, context);
            } 
        } else {
            Log.d(TAG, "UUID already exists: " + mUuid);
        }
        return mUuid;
    }
    
    /**
     * Generates a new UUID using the java.util.UUID class.
     * 
     * @return String uuid.
     */
    private static String generateNewUuid() {
        // UUID.toString gives 36 characters. Dropping the 4 hyphens leaves 32 lowercase hex
        // characters.
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.toLowerCase();
        uuid = uuid.replace("-", "");
        
        Log.d(TAG, "Generating a new UUID: " + uuid);
        return uuid;
    }
    
    /**
     * Restores the locally backup'd key if it exists.
     * 
     * @param context android context needed to retrieve shared preferences.
     * @return String value for the requested key.
     *      NULL if the key doesn't exist.
     */
    private static String restore(Context context) {
        // Read from the shared preferences.
        SharedPreferences sharedPreferences = 
                context.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        
        // Get the uuid.
        String value = sharedPreferences.getString(UUID_KEY, null);
        Log.d(TAG, "Retrieving key: " + UUID_KEY + " with value: " + value);
        
        return value;
    }
    
    /**
     * Stores the key locally using the Shared Preferences class.
     * 
     * @param value String uuid
     * @param context android.content.Context needed to retrieve shared prefs.
     */
    private static void save(String value, Context context) {
        // Read from the shared preferences.
        SharedPreferences sharedPreferences = 
                context.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
     
        // Save new uuid.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UUID_KEY, value);
        
        // Apply the changes.
        SharedPreferencesCompat.apply(editor);
        Log.d(TAG, "Backing up locally in shared preferences: uuid value: " + value);
    }
}
