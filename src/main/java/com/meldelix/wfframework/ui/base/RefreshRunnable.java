/*
 * Posted by scheduleRefresh, so the fragment's onRefreshData runs later on the view's message
 * queue.
 */
package com.meldelix.wfframework.ui.base;

final class RefreshRunnable implements Runnable {

	final DialogHostFragment fragment;
    
    RefreshRunnable(DialogHostFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void run() {
		this.fragment.onRefreshData();
	}
}
