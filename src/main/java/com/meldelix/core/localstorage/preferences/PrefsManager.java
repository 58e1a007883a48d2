/*
 * A process-wide enum singleton that stores typed key/value pairs in one SharedPreferences file
 * and tells registered listeners after each write. Callers must first call init with a Context and
 * then setup to open the file; until then every plain getter returns its default and every setter
 * does nothing. The encrypted setters turn their value into a string, AES/CBC-encrypt it with an
 * IV derived from the key, Base64-encode it and store it through setString, so listeners fire for
 * those writes too. The decrypted getters reverse this through getDecryptedString and then parse
 * the text back to the requested type.
 */
package com.meldelix.core.localstorage.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Base64;

import com.meldelix.core.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used to persist key value pairs with
 * {@link android.content.SharedPreferences}.  
 */
public enum PrefsManager
    implements Prefs
{
    /**
     * The single enum constant is the one shared instance, so every caller reads and writes the
     * same file and shares the same listener set.
     */
    INSTANCE;
    
    
    /** Const value to be used in logging. */
    private static final String LOG_TAG = "PrefsManager";
    
    /** AES key used to encrypt sesnitive data stored in Shared Prefs. */
    private static final SecretKey AES_KEY = new SecretKeySpec(
        new byte[]
        {
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
        },
        "AES"
    );
    
    /** The {@link android.content.Context} to which this instance is bound. */
    private Context mContext;
    /** {@link java.util.Set} containing instance of listeners listening for
     *  config change. */
    private final Set<PrefsListener> mListeners = new HashSet<PrefsListener>();
    /** Marks whether the instance is initialized or not. 
     *  <p>The flag gets set only in the init method.</p> */
    private boolean mInitialized = false;
    /** The instance of SharedPreferences that is used to persist key value. */
    private SharedPreferences mPrefs = null;
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#init(
     *  android.content.Context)
     */
    @Override
    public final void init( final Context context )
    {
        // A null context is ignored and mInitialized keeps its previous value, so a first
        // init(null) leaves setup unable to open any file.
        if ( context != null )
        {
            /**
             * get the app context as one way to prevent memory leaks
             * the other way can be to maintain a count of all components
             * that need the context and hold on to it till then.
             */
            mContext = context.getApplicationContext();
            // This flag gates only setup; the getters and setters check mPrefs instead, so init
            // alone is not enough to store anything.
            mInitialized = true;
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setup(boolean,
     *  java.lang.String)
     */
    @Override
    public final void setup( final boolean isPrivate, final String name )
    {
        // Before a successful init this whole call is skipped and mPrefs stays null.
        if ( mInitialized )
        {
            // A null name falls back to "Prefs", the same file the one-argument overload opens.
            // Calling setup again with another name switches every later read and write to that
            // file.
            mPrefs = mContext.getSharedPreferences(
                ( ( name == null )
                    ? "Prefs"
                    : name ),
                Context.MODE_PRIVATE
            );

            /**
             * need to clear the listeners as if pref file changes then previous
             * listeners may get lost.
             */
            mListeners.clear();
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setup(boolean)
     */
    @Override
    public final void setup( final boolean isPrivate )
    {
        // Equivalent to passing a null name to the two-argument overload: both open the file
        // "Prefs".
        setup( isPrivate, "Prefs" );
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getInt(
     *  java.lang.String, int)
     */
    @Override
    public final int getInt( final String key, final int defaultValue )
    {
        // With mPrefs null the default is returned instead of throwing; the other plain getters
        // repeat this guard. Once a file is open, SharedPreferences throws ClassCastException if
        // the key holds a value of another type.
        return ( ( mPrefs != null )
            ? mPrefs.getInt( key, defaultValue )
            : defaultValue );
    }
    

    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getLong(
     *  java.lang.String, long)
     */
    @Override
    public final long getLong( final String key, final long defaultValue )
    {
        return ( ( mPrefs != null )
            ? mPrefs.getLong( key, defaultValue )
            : defaultValue );
    }


    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getFloat(
     *  java.lang.String, float)
     */
    @Override
    public final float getFloat( final String key, final float defaultValue )
    {
        return ( ( mPrefs != null )
            ? mPrefs.getFloat( key, defaultValue )
            : defaultValue );
    }


    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getString(
     *  java.lang.String, java.lang.String)
     */
    @Override
    public final String getString( final String key,
        final String defaultValue )
    {
        // getDecryptedString reads its Base64 ciphertext through this method, so it also gets the
        // default back before setup and for a missing key.
        return ( ( mPrefs != null )
            ? mPrefs.getString( key, defaultValue )
            : defaultValue );
    }


    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getBoolean(
     *  java.lang.String, boolean)
     */
    @Override
    public final boolean getBoolean(
        final String key,
        final boolean defaultValue
    )
    {
        return ( ( mPrefs != null )
            ? mPrefs.getBoolean( key, defaultValue )
            : defaultValue );
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setInt(java.lang.String,
     *  int)
     */
    @Override
    public final void setInt( final String key, final int value )
    {
        // Before setup the write is dropped without any signal, and no listener is told.
        if ( mPrefs != null )
        {
            final Editor editor = mPrefs.edit();
            editor.putInt( key, value );
            // The edit is handed to SharedPreferencesCompat rather than committed by this method.
            SharedPreferencesCompat.apply( editor );
            // Listeners run on the calling thread after the edit is handed off. They receive only
            // the key, so they must read the new value back through the getters.
            notifyListeners( key );
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setLong(
     *  java.lang.String, long)
     */
    @Override
    public final void setLong( final String key, final long value )
    {
        if ( mPrefs != null )
        {
            final Editor editor = mPrefs.edit();
            editor.putLong( key, value );
            SharedPreferencesCompat.apply( editor );
            notifyListeners( key );
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setFloat(
     *  java.lang.String, float)
     */
    @Override
    public final void setFloat( final String key, final float value )
    {
        if ( mPrefs != null )
        {
            final Editor editor = mPrefs.edit();
            editor.putFloat( key, value );
            SharedPreferencesCompat.apply( editor );
            notifyListeners( key );
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setString(
     *  java.lang.String, java.lang.String)
     */
    @Override
    public final void setString( final String key, final String value )
    {
        if ( mPrefs != null )
        {
            final Editor editor = mPrefs.edit();
            editor.putString( key, value );
            SharedPreferencesCompat.apply( editor );
            notifyListeners( key );
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setBoolean(
     *  java.lang.String, boolean)
     */
    @Override
    public final void setBoolean( final String key, final boolean value )
    {
        if ( mPrefs != null )
        {
            final Editor editor = mPrefs.edit();
            editor.putBoolean( key, value );
            SharedPreferencesCompat.apply( editor );
            notifyListeners( key );
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#registerListener(
     *  com.meldelix.core.localstorage.preferences.Prefs.PrefsListener)
     */
    @Override
    public final synchronized void registerListener(
        final PrefsListener listener
    )
    {
        // Because this is a HashSet, registering the same listener twice keeps one entry, and that
        // listener is called once per change. setup clears the set, so listeners must register
        // again after the file is switched.
        mListeners.add( listener );
    }
    

    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#deregisterListener(
     *  com.meldelix.core.localstorage.preferences.Prefs.PrefsListener)
     */
    @Override
    public final synchronized void deregisterListener(
        final PrefsListener listener
    )
    {
        // Removing a listener that was never registered changes nothing.
        mListeners.remove( listener );
    }
    

    /**
     * Informs all registered listeners that the value for the given key
     * has changed.
     * @param key The key whose value changed.
     */
    private synchronized void notifyListeners(
        final String key
    )
    {
        // Iterating over a copy lets a listener register or deregister from inside onConfigChanged
        // without a ConcurrentModificationException. The lock is reentrant, so that same thread
        // may re-enter those synchronized methods. The order of HashSet iteration is not defined.
        for ( final PrefsListener listener
            : new HashSet<PrefsListener>( mListeners ) )
        {
            // An exception thrown by a listener propagates out of the setter, and the remaining
            // listeners in this pass are not called.
            listener.onConfigChanged( key );
        }
    }
    
    
    /**
     * A private helper function used to retrieve a IV vector to be used
     * in encryption/decryption.
     * @param seed Should be different for different values (like key).
     * @return The first 16 bytes of the seed repeated as often as needed.
     */
    private static byte[] getInitializationVector(
        final String seed
    )
    {
        // The seed is repeated until the text has at least 16 characters. For example, the key
        // "pin" grows to "pinpinpinpinpinpin" (18 characters), and the IV is the bytes of
        // "pinpinpinpinpinp". The same key always yields the same IV, so encryption and decryption
        // agree without the IV being stored.
        final StringBuilder iv = new StringBuilder( seed );
        while ( iv.length() < 16 )
        {
            iv.append( seed );
        }
        
        // getBytes uses the platform default charset and counts bytes, not characters, so a key
        // with multibyte characters fills the 16 bytes sooner.
        final byte[] allBytes = iv.toString().getBytes();
        final byte[] ivBytes = new byte[16];
        
        // Only the first 16 bytes are kept, which matches the AES block size that CBC requires for
        // its IV; any further bytes are dropped.
        for ( int i = 0; i < 16; i++ )
        {
            ivBytes[i] = allBytes[i];
        }
        
        return ivBytes;
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setEncryptedString(
     *  java.lang.String, java.lang.String)
     */
    @TargetApi( 8 )
    @Override
    public final void setEncryptedString(
        final String key,
        final String value
    )
    {
        try
        {
            // The IV comes from the key rather than the value, so each key has its own IV, and
            // rewriting the same key reuses it.
            final byte[] ivBytes = getInitializationVector( key );
            
            final AlgorithmParameterSpec algoParams = new IvParameterSpec(
                ivBytes
            );
            
            // A new Cipher is created on each call, so concurrent calls share no cipher state.
            final Cipher cipher = Cipher.getInstance(
                "AES/CBC/PKCS7Padding"
            );
            
            cipher.init( Cipher.ENCRYPT_MODE, AES_KEY, algoParams );
            
            // The plaintext bytes use the default charset, and getDecryptedString rebuilds the
            // string with the same default, so the round trip matches on the same platform.
            final byte[] encryptedValue = cipher.doFinal( value.getBytes() );
            encryptedValue.toString();
            
            // android.util.Base64 exists only from API 8 (FROYO). On older versions the value is
            // encrypted but nothing is stored and no listener is notified.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
            {
                // Flag 0 is Base64.DEFAULT, and decoding with the same flag reads the text back.
                // Storing through setString applies its null-mPrefs guard and notifies the
                // listeners.
                setString( key, new String( Base64.encode( encryptedValue, 0 ) ) );
            }
        }
        catch ( NoSuchPaddingException nspE )
        {
            // Each cipher failure is logged and swallowed: the caller gets no signal, and any
            // previously stored value for the key stays as it was.
            Log.e( LOG_TAG, nspE.toString() + ": " + nspE.getMessage() );
        }
        catch ( NoSuchAlgorithmException nsaE )
        {
            Log.e( LOG_TAG, nsaE.toString() + ": " + nsaE.getMessage() );
        }
        catch ( InvalidKeyException ikE )
        {
            Log.e( LOG_TAG, ikE.toString() + ": " + ikE.getMessage() );
        }
        catch ( IllegalBlockSizeException ibsE )
        {
            Log.e( LOG_TAG, ibsE.toString() + ": " + ibsE.getMessage() );
        }
        catch ( BadPaddingException bpE )
        {
            Log.e( LOG_TAG, bpE.toString() + ": " + bpE.getMessage() );
        }
        catch ( InvalidAlgorithmParameterException iapE )
        {
            Log.e( LOG_TAG, iapE.toString() + ": " + iapE.getMessage() );
        }
    }

    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setEncryptedInt(
     *  java.lang.String, int)
     */
    @Override
    public final void setEncryptedInt( final String key, final int value )
    {
        // Numbers and booleans are stored as their String.valueOf text. For example,
        // setEncryptedInt(k, 42) encrypts "42", and getDecryptedInt parses it back with
        // Integer.parseInt.
        setEncryptedString( key, String.valueOf( value ) );
    }
    

    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setEncryptedLong(
     *  java.lang.String, long)
     */
    @Override
    public final void setEncryptedLong( final String key, final long value )
    {
        setEncryptedString( key, String.valueOf( value ) );
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setEncryptedFloat(
     *  java.lang.String, float)
     */
    @Override
    public final void setEncryptedFloat( final String key, final float value )
    {
        setEncryptedString( key, String.valueOf( value ) );
    }


    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#setEncryptedBoolean(
     *  java.lang.String, boolean)
     */
    @Override
    public final void setEncryptedBoolean( final String key, final boolean value )
    {
        setEncryptedString( key, String.valueOf( value ) );
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getDecryptedString(
     *  java.lang.String, java.lang.String)
     */
    @TargetApi( 8 )
    @Override
    public final String getDecryptedString(
        final String key,
        final String defaultValue
    )
    {
        // The result starts as the default, so any caught failure or skipped decryption returns it
        // unchanged.
        String value = defaultValue;
        
        try
        {
            final byte[] ivBytes = getInitializationVector( key );

            final AlgorithmParameterSpec algoParams = new IvParameterSpec(
                ivBytes
            );

            final Cipher cipher = Cipher.getInstance(
                "AES/CBC/PKCS7Padding"
            );
            
            cipher.init( Cipher.DECRYPT_MODE, AES_KEY, algoParams );
            
            // Passing defaultValue here means a missing key, or no setup, yields the default
            // itself, which the check below recognises.
            final String storedValue = getString( key, defaultValue );
            // Decryption is skipped when the stored text is null or equals the default ignoring
            // case, or when the API level is below 8. For example, getDecryptedInt("pin", 0)
            // passes "0"; with nothing stored, getString returns "0", which matches, so "0" is
            // returned as is.
            if (
                !( ( storedValue == null )
                    || storedValue.equalsIgnoreCase( defaultValue ) )
                && ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO )
            )
            {
                // The text is Base64-decoded and then decrypted with the key-derived IV. Text that
                // was not written by setEncryptedString may fail the padding check, which is
                // caught below and leaves the default in place.
                byte[] decryptedValue = cipher.doFinal(
                    Base64.decode(
                        storedValue.getBytes(),
                        0
                    )
                );

                // The decrypted bytes are decoded with the default charset, matching the encoding
                // used in setEncryptedString.
                value = new String( decryptedValue );
            }
        }
        catch ( NoSuchPaddingException nspE )
        {
            // Each caught cipher failure is only logged, so the caller receives the default.
            Log.e( LOG_TAG, nspE.toString() + ": " + nspE.getMessage() );
        }
        catch ( NoSuchAlgorithmException nsaE )
        {
            Log.e( LOG_TAG, nsaE.toString() + ": " + nsaE.getMessage() );
        }
        catch ( InvalidKeyException ikE )
        {
            Log.e( LOG_TAG, ikE.toString() + ": " + ikE.getMessage() );
        }
        catch ( IllegalBlockSizeException ibsE )
        {
            Log.e( LOG_TAG, ibsE.toString() + ": " + ibsE.getMessage() );
        }
        catch ( BadPaddingException bpE )
        {
            Log.e( LOG_TAG, bpE.toString() + ": " + bpE.getMessage() );
        }
        catch ( InvalidAlgorithmParameterException iapE )
        {
            Log.e( LOG_TAG, iapE.toString() + ": " + iapE.getMessage() );
        }
        
        return value;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getDecryptedInt(
     *  java.lang.String, int)
     */
    @Override
    public final int getDecryptedInt( final String key, final int defaultValue )
    {
        int value = defaultValue;

        try
        {
            // The default is converted to text so that getDecryptedString can recognise a missing
            // key, and the result is parsed back. For example, a stored "42" returns 42.
            value = Integer.parseInt(
                getDecryptedString( key, String.valueOf( defaultValue ) )
            );
        }
        catch ( NumberFormatException nfE )
        {
            // Decrypted text that is not an integer is logged, and the default is returned. For
            // example, "3.5" written by setEncryptedFloat under the same key fails parseInt.
            Log.e( LOG_TAG, nfE.toString() + ": " + nfE.getMessage() );
        }

        return value;
    }
    

    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getDecryptedLong(
     *  java.lang.String, long)
     */
    @Override
    public final long getDecryptedLong( final String key, final long defaultValue )
    {
        long value = defaultValue;

        try
        {
            // This works like the int version. A value outside the int range, stored by
            // setEncryptedLong, parses here but would fail in getDecryptedInt.
            value = Long.parseLong(
                getDecryptedString( key, String.valueOf( defaultValue ) )
            );
        }
        catch ( NumberFormatException nfE )
        {
            Log.e( LOG_TAG, nfE.toString() + ": " + nfE.getMessage() );
        }
        
        return value;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getDecryptedFloat(
     *  java.lang.String, float)
     */
    @Override
    public final float getDecryptedFloat( final String key, final float defaultValue )
    {
        float value = defaultValue;

        try
        {
            // Float.parseFloat accepts the text that String.valueOf(float) produces, including
            // "NaN" and "Infinity".
            value = Float.parseFloat(
                getDecryptedString( key, String.valueOf( defaultValue ) )
            );
        }
        catch ( NumberFormatException nfE )
        {
            Log.e( LOG_TAG, nfE.toString() + ": " + nfE.getMessage() );
        }
        
        return value;
    }


    /*
     * (non-Javadoc)
     * @see com.meldelix.core.localstorage.preferences.Prefs#getDecryptedBoolean(
     *  java.lang.String, boolean)
     */
    @Override
    public final boolean getDecryptedBoolean(
        final String key,
        final boolean defaultValue
    )
    {
        // There is no exception path here: Boolean.parseBoolean gives true only for "true" in any
        // case. Any other decrypted text, including a number, gives false rather than the default.
        return Boolean.parseBoolean(
            getDecryptedString( key, String.valueOf( defaultValue ) )
        );
    }
}
