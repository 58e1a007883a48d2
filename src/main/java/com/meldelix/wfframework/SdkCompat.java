/*
 * Static Android SDK level checks.
 */
package com.meldelix.wfframework;

import android.os.Build;

/**
 * Android OS version checks.
 * 
 *
 */
public final class SdkCompat {
	
	/**
	 * True when the device API level is FROYO or later.
	 */
	public static boolean supportsFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
}
