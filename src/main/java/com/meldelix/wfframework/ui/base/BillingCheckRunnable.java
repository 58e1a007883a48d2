/*
 * Posted to the fragment's view queue; when billing is unsupported, it shows the cannot-connect
 * dialog, keyed by that enum constant's ordinal.
 */
package com.meldelix.wfframework.ui.base;

final class BillingCheckRunnable implements Runnable {
	
	final BillingFragment fragment;
    
    BillingCheckRunnable(BillingFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public final void run() {
		if (!this.fragment.billingService.checkBillingSupported()) {
            this.fragment.showDialog(BillingError.BillingCannotConnect.ordinal());
        }
	}
}
