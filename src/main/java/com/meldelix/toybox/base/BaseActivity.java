/*
 * Abstract base for fragment-based screens that ties each visible period to an analytics session
 * and a storage scope, opening both in onStart and closing both in onStop. On destroy it releases
 * its held helpers and dismisses any progress dialog, and pause and resume are passed on to the ad
 * view when one is set. The inner ad listener hides the progress dialog when an ad loads or fails
 * to load, and on a load it also finishes the activity if a dialog exists.
 */
package com.meldelix.toybox.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.a.a.a.h;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.ads.AdListener;
import com.meldelix.toybox.ads.AdParam;
import com.meldelix.toybox.ads.ui.AdView;

import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {

	// placeholder value
	private static final byte[] SALT = new byte[16];

	private h licenseChecker = null;
	private AdView adController = null;
	ProgressDialog progressDialog = null;

	public static boolean allowFinish() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// super.onStart runs first so the framework's start work is done before the session and
		// scope open; onStop follows the same order when closing them.
		ServiceLocator.getAnalytics().startSession();
		ServiceLocator.getStorage().beginScope();
	}

	@Override
	public void onStop() {
		super.onStop();
		ServiceLocator.getAnalytics().endSession();
		ServiceLocator.getStorage().endScope();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ServiceLocator.getAnalytics().trackMemoryWarning();
	}

	@Override
	protected void onDestroy() {
		if (licenseChecker != null) {
			licenseChecker.a();
		}

		// Make sure the dialog is gone before we exit.
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field after dismissal means the ad listener's null checks skip a dialog
			// that is already gone.
			progressDialog = null;
		}

		if (adController != null) {
			adController.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adController != null) {
			// The ad view is paused before super.onPause and resumed only after super.onResume, so
			// it is never active while the activity is out of the foreground.
			adController.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adController != null) {
			adController.resume();
		}
	}

	private final AdListener adListener = new AdListener() {

		@Override
		public final void onAdLoading(Map<AdParam, Object> params) {
		}

		@Override
		public final void onAdLoaded(Map<AdParam, Object> params) {
			// A loaded ad ends the screen only when a progress dialog exists; with no dialog the
			// load is ignored.
			if (progressDialog != null) {
				progressDialog.hide();
				BaseActivity.allowFinish();
				BaseActivity.this.finish();
			}
		}

		@Override
		public final void onAdFailed() {
			if (progressDialog != null) {
				progressDialog.hide();
			}
		}

		@Override
		public final void onAdDismissed() {
		}

	};
}
