/*
 * Hosts the root fragment in the fragment_container view of a fixed layout, and lets fragments
 * finish the activity through closeScreen.
 */
package com.meldelix.wfframework.ui.base;

import android.os.Bundle;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;

/**
 * Base class for activities that host a master fragment.
 */
public abstract class BaseActivity extends RootActivity implements ActivityCallback {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getContainerId() {
		return ViewIds.fragment_container;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return LayoutIds.fragment_host_activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before ensureRootFragment, so the container view exists when the
        // root fragment is added into it.
        setContentView(getLayoutId());
        ensureRootFragment();
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void closeScreen() {
		finish();
	}
}
