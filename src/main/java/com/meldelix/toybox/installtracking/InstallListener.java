/*
 * Contract for reporting an app install, given the activity that triggers it.
 */
package com.meldelix.toybox.installtracking;

import android.app.Activity;

public interface InstallListener {
	public void trackInstall( Activity ctx );
}
