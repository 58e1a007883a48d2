package com.meldelix.toybox.config;

import android.content.Context;

/**
 * Interface for defining the basic configuration management functionality.
 */
public interface ConfigStore {
	/**
	 * Gets a preference stored as a string.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent
	 * @return the preference value, or defaultValue if not found
	 */
	String getString(String preference, String defaultValue);

	/**
	 * Gets a preference stored as an int.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent
	 * @return the preference value, or defaultValue if not found.
	 */
	int getInt(String preference, int defaultValue);

	/**
	 * Gets a preference stored as a long.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent
	 * @return the preference value, or defaultValue if not found.
	 */
	long getLong(String preference, long defaultValue);

	/**
	 * Gets a preference stored as a boolean.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent
	 * @return the preference value, or defaultValue if not found
	 */
	boolean getBoolean(String preference, boolean defaultValue);

	/**
	 * Gets a preference stored as a float.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent
	 * @return the preference value, or defaultValue if not found.
	 */
	float getFloat(String preference, float defaultValue);

	/**
	 * Save a preference as an int.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putInt(String preference, int value);

	/**
	 * Save a preference as a long.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putLong(String preference, long value);

	/**
	 * Save a preference as a string.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putString(String preference, String value);

	/**
	 * Save a preference as a boolean.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putBoolean(String preference, boolean value);

	/**
	 * Save a preference as a float.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putFloat(String preference, float value);

	/**
	 * Save a preference as a string in a shared file. Deprecated.
	 * 
	 * @param ctx
	 *            the context used to open the file
	 * @param fileName
	 *            the filename
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	@Deprecated
	void putStringInFile(Context ctx, String fileName, String preference, String value);

	/**
	 * The software code for this package.
	 * 
	 * @return the software code as set in init.
	 */
	String getSoftwareCode();

	/**
	 * Initializes the configuration manager.
	 * 
	 * @param context
	 *            the context used to read preferences and package info
	 * @param swcode
	 *            the software code
	 */
	void init(Context context, String swcode);

	/**
	 * The default Android "version code" for this package.
	 * 
	 * @return the "version code" for this build, as determined from properties
	 *         outside of the code.
	 */
	int getVersionCode();

	/**
	 * The default Android "version name" for this package.
	 * 
	 * @return the "version name" for this build, as determined from properties
	 *         outside of the code.
	 */
	String getVersionName();

	/**
	 * Save a preference as an encrypted string.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putEncryptedString(String preference, String value);

	/**
	 * Save a preference as an encrypted int.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putEncryptedInt(String preference, int value);

	/**
	 * Save a preference as an encrypted long.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putEncryptedLong(String preference, long value);

	/**
	 * Save a preference as an encrypted float.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putEncryptedFloat(String preference, float value);

	/**
	 * Save a preference as an encrypted boolean.
	 * 
	 * @param preference
	 *            the key
	 * @param value
	 *            the value
	 */
	void putEncryptedBoolean(String preference, boolean value);

	/**
	 * Gets a preference stored as an encrypted string.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent or cannot be decrypted
	 * @return the decrypted preference value, or defaultValue if not found
	 */
	String getEncryptedString(String preference, String defaultValue);

	/**
	 * Gets a preference stored as an encrypted int.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent or cannot be decrypted
	 * @return the decrypted preference value, defaultValue if not found, or 0
	 *         if the value is not a number
	 */
	int getEncryptedInt(String preference, int defaultValue);

	/**
	 * Gets a preference stored as an encrypted long.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent or cannot be decrypted
	 * @return the decrypted preference value, defaultValue if not found, or 0
	 *         if the value is not a number
	 */
	long getEncryptedLong(String preference, long defaultValue);

	/**
	 * Gets a preference stored as an encrypted float.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent or cannot be decrypted
	 * @return the decrypted preference value, defaultValue if not found, or 0
	 *         if the value is not a number
	 */
	float getEncryptedFloat(String preference, float defaultValue);

	/**
	 * Gets a preference stored as an encrypted boolean.
	 * 
	 * @param preference
	 *            the key
	 * @param defaultValue
	 *            the value returned if the key is absent or cannot be decrypted
	 * @return the decrypted preference value, or defaultValue if not found
	 */
	boolean getEncryptedBoolean(String preference, boolean defaultValue);
}
