package com.meldelix.core.localstorage.preferences;

import android.content.SharedPreferences.Editor;

/**
 * Writes an editor's changes without blocking the caller.
 */
public final class SharedPreferencesCompat
{
    private SharedPreferencesCompat()
    {
    }

    public static void apply( final Editor editor )
    {
        editor.apply();
    }
}
