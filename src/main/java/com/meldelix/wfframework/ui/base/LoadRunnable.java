/*
 * Posted by scheduleLoad, so the fragment's onLoadData runs later on the view's message queue.
 */
package com.meldelix.wfframework.ui.base;

final class LoadRunnable implements Runnable {

	final DialogHostFragment fragment;
    
    LoadRunnable(DialogHostFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void run() {
		this.fragment.onLoadData();
	}
}
