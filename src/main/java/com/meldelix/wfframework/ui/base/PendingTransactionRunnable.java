/*
 * Flushes queued fragment transactions so a just-added or just-removed dialog takes effect, and
 * does nothing while the fragment has no fragment manager.
 */
package com.meldelix.wfframework.ui.base;

final class PendingTransactionRunnable implements Runnable {

	final DialogHostFragment fragment;
    
    PendingTransactionRunnable(DialogHostFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void run() {
		if (this.fragment.getFragmentManager() != null) {
			this.fragment.getFragmentManager().executePendingTransactions();
		}
	}
}
