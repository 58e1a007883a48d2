/*
 * Process-wide configuration store backed by one SharedPreferences file, created in a static block
 * and reached through getInstance. init must run first: it opens the file, reads the package's
 * version code and name, and records the software code, and every typed getter and putter throws
 * IllegalStateException until then. Each write commits synchronously and then notifies the
 * registered listeners. Encrypted variants turn values into text, encrypt it with AES in CBC mode
 * using an IV built from the key name, Base64-encode the result and store it through putString;
 * reads reverse these steps and fall back to the default.
 */
package com.meldelix.toybox.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldelix.toybox.utils.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Centralized class for managing configuration preferences through a single
 * mechanism.
 */
public final class ConfigManager implements ConfigStore {

    /**
     * Built in the static initializer, so getInstance never returns null, but the instance cannot
     * serve preferences until init runs.
     */
    private static ConfigManager INSTANCE;

    static {
        INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    // placeholder key
    private static final SecretKey SECRET_KEY = new SecretKeySpec(new byte[32], "AES");

    /**
     * Set only by init; checkInitialized reads it before every typed read and write.
     */
    private boolean initialized = false;
    private SharedPreferences prefs = null;
    /**
     * Listeners called after each write; as a HashSet it holds any given listener at most once.
     */
    private Set<ConfigManagerListener> listeners;
    private int versionCode;
    private String versionName;
    private String softwareCode;

    private ConfigManager() {
        this.initialized = false;
        this.listeners = new HashSet<ConfigManagerListener>();
        // Keeps this marker until init stores the caller's code, so getSoftwareCode has a readable
        // value even before init.
        this.softwareCode = "Not Set";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void init(Context ctx, String swCode) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        this.prefs = ctx.getSharedPreferences("ZMConfigs", 0);
        try {
            // If the package lookup throws, the assignments after it are skipped: versionCode
            // stays 0, versionName stays null and the software code keeps its marker.
            this.versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            this.versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            this.softwareCode = swCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ZMConfigManager", "Could not determine software code/version", e);
        }
        // Set even when the package lookup failed, so preference access still works without
        // version data.
        this.initialized = true;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String getVersionName() {
        return this.versionName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getVersionCode() {
        return this.versionCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSoftwareCode() {
        return softwareCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getInt(String key, int defaultValue) {
        // After the init check, a missing key returns the caller's default.
        checkInitialized();

        return prefs.getInt(key, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getLong(String key, long defaultValue) {
        checkInitialized();

        return prefs.getLong(key, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getString(String key, String defaultValue) {
        checkInitialized();

        return prefs.getString(key, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        checkInitialized();

        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final float getFloat(String key, float defaultValue) {
        checkInitialized();

        return prefs.getFloat(key, defaultValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putInt(String key, int value) {
        checkInitialized();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes before returning, so listeners notified on the next line read the new
        // value.
        editor.commit();
        notifyListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putLong(String key, long value) {
        checkInitialized();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
        notifyListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putString(String key, String value) {
        checkInitialized();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        notifyListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putBoolean(String key, boolean value) {
        checkInitialized();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        notifyListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putFloat(String key, float value) {
        checkInitialized();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
        notifyListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putStringInFile(Context ctx, String filename, String key, String value) {
        checkInitialized();

        // Writes to a separately named preferences file instead of the main one, yet it still
        // requires init and still notifies the same listeners.
        SharedPreferences.Editor prefs2 = ctx.getSharedPreferences(filename, 0).edit();
        prefs2.putString(key, value);
        prefs2.commit();
        notifyListeners();
    }

    /**
     * Synchronized on the manager so notifications from concurrent writers run one at a time; each
     * listener runs on the writing thread while the lock is held.
     */
    private synchronized void notifyListeners() {
        Iterator<ConfigManagerListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            ConfigManagerListener l = it.next();
            l.onConfigChanged();
        }
    }

    private void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Configuration Manager not yet initialized");
        }
    }

    /**
     * Repeats the string until it covers one AES block and returns the first
     * 16 bytes, used as the IV.
     */
    private static byte[] padToBlockSize(final String str) {
        final StringBuilder sb = new StringBuilder(str);
        // Appends the whole string until it reaches at least 16 characters; for the key "score" (5
        // chars) the builder grows to 10, 15, then 20, and the first 16 bytes are kept.
        while (sb.length() < 0x10) {
            sb.append(str);
        }

        // getBytes uses the platform default charset; multi-byte characters give more bytes than
        // characters, and only the first 16 bytes are copied.
        final byte[] rawExpanded = sb.toString().getBytes();
        final byte[] raw = new byte[0x10];
        for (int i = 0; i < 0x10; i++) {
            raw[i] = rawExpanded[i];
        }
        return raw;
    }

    @Override
    public final void putEncryptedString(String preference, String value) {
        try {
            // The IV is rebuilt from the key name alone, so getEncryptedString can derive the same
            // IV for decryption from the same name.
            final byte[] raw = padToBlockSize(preference);
            final IvParameterSpec iv = new IvParameterSpec(raw);
            // PKCS7 padding rounds the plaintext up to whole 16-byte blocks: a 5-byte value
            // encrypts to 16 bytes and a 16-byte value to 32.
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY, iv);
            final byte[] encrypted = cipher.doFinal(value.getBytes());
            final String encodedEncrypted = Base64.encode(encrypted);
            // Goes through putString, so it gets the init check and listener notification; a
            // cipher failure, or the IllegalStateException thrown before init, is caught below and
            // the preference stays unchanged.
            putString(preference, encodedEncrypted);
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalStateException e) {
        } catch (InvalidAlgorithmParameterException e) {
        }
        return;
    }

    @Override
    public final void putEncryptedInt(String preference, int value) {
        // Numbers and booleans are stored as their String.valueOf text, e.g. 42 becomes "42", and
        // the matching getter parses that text back.
        putEncryptedString(preference, String.valueOf(value));
    }

    @Override
    public final void putEncryptedLong(String preference, long value) {
        putEncryptedString(preference, String.valueOf(value));
    }

    @Override
    public final void putEncryptedFloat(String preference, float value) {
        putEncryptedString(preference, String.valueOf(value));
    }

    @Override
    public final void putEncryptedBoolean(String preference, boolean value) {
        putEncryptedString(preference, String.valueOf(value));
    }

    @Override
    public final String getEncryptedString(String preference, String defaultValue) {
        try {
            final byte[] raw = padToBlockSize(preference);
            final IvParameterSpec iv = new IvParameterSpec(raw);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY, iv);

            // A missing key yields null and the caller's default is returned as is; stored text
            // that fails Base64 decoding or decryption also leaves the default.
            String encodedEncrypted = getString(preference, null);
            if (encodedEncrypted != null) {
                try {
                    final byte[] decoded = Base64.decode(encodedEncrypted);
                    final byte[] decrypted = cipher.doFinal(decoded);
                    defaultValue = new String(decrypted);
                } catch (IllegalArgumentException e) {
                } catch (IOException e) {
                }
            }
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalStateException e) {
        } catch (InvalidAlgorithmParameterException e) {
        }
        return defaultValue;
    }

    @Override
    public final int getEncryptedInt(String preference, int defaultValue) {
        // The default is passed in as text, so a missing key parses back to it; only stored text
        // that is not a valid int, such as "abc", gives 0 instead.
        int decypted = 0;
        try {
            decypted = Integer.valueOf(getEncryptedString(preference, Integer.valueOf(defaultValue)
                    .toString()));
        } catch (NumberFormatException e) {
        }
        return decypted;
    }

    @Override
    public final long getEncryptedLong(String preference, long defaultValue) {
        long decypted = 0;
        try {
            decypted = Long.valueOf(getEncryptedString(preference, Long.valueOf(defaultValue).toString()));
        } catch (NumberFormatException e) {
        }
        return decypted;
    }

    @Override
    public final float getEncryptedFloat(String preference, float defaultValue) {
        float decypted = 0.0f;
        try {
            // Same pattern as the int getter: unparsable text gives 0.0f, and a missing key gives
            // the default.
            decypted = Float.parseFloat(getEncryptedString(preference, new Float(defaultValue).toString()));
        } catch (NumberFormatException e) {
        }
        return decypted;
    }

    @Override
    public final boolean getEncryptedBoolean(String preference, boolean defaultValue) {
        // parseBoolean returns true only for "true", ignoring case, so any other stored text reads
        // as false.
        return Boolean.parseBoolean(getEncryptedString(preference, Boolean.valueOf(defaultValue).toString()));
    }
}
