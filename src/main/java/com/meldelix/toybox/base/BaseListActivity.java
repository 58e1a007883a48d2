/*
 * List-based counterpart of the fragment base screen: it opens an analytics session and a storage
 * scope in onStart and closes both in onStop, each time after the framework's own handling.
 */
package com.meldelix.toybox.base;

import android.app.ListActivity;

import com.meldelix.toybox.ServiceLocator;

public abstract class BaseListActivity extends ListActivity {

	@Override
	public void onStart() {
		super.onStart();
		ServiceLocator.getAnalytics().startSession();
		ServiceLocator.getStorage().beginScope();
	}

	@Override
	public void onStop() {
		super.onStop();
		ServiceLocator.getAnalytics().endSession();
		ServiceLocator.getStorage().endScope();
	}
}
