/*
 * Declares typed get and set pairs for int, long, float, String and boolean, where every getter
 * takes the value to return as its default. Each type also has a setEncrypted writer matched by a
 * getDecrypted reader. init receives the Context, and setup picks private mode and, in one
 * overload, a store name. Registered PrefsListener objects are given the key of a changed value
 * through onConfigChanged.
 */
package com.meldelix.core.localstorage.preferences;

import android.content.Context;

/**
 * Key value storage, plain or encrypted, with listeners told of changed keys.
 */
public interface Prefs
{
    /** Told the key whose value changed. */
    interface PrefsListener
    {
        void onConfigChanged( String key );
    }

    void init( Context context );

    void setup( boolean isPrivate, String name );

    void setup( boolean isPrivate );

    int getInt( String key, int defaultValue );

    long getLong( String key, long defaultValue );

    float getFloat( String key, float defaultValue );

    String getString( String key, String defaultValue );

    boolean getBoolean( String key, boolean defaultValue );

    void setInt( String key, int value );

    void setLong( String key, long value );

    void setFloat( String key, float value );

    void setString( String key, String value );

    void setBoolean( String key, boolean value );

    void registerListener( PrefsListener listener );

    void deregisterListener( PrefsListener listener );

    void setEncryptedString( String key, String value );

    void setEncryptedInt( String key, int value );

    void setEncryptedLong( String key, long value );

    void setEncryptedFloat( String key, float value );

    void setEncryptedBoolean( String key, boolean value );

    String getDecryptedString( String key, String defaultValue );

    int getDecryptedInt( String key, int defaultValue );

    long getDecryptedLong( String key, long defaultValue );

    float getDecryptedFloat( String key, float defaultValue );

    boolean getDecryptedBoolean( String key, boolean defaultValue );
}
