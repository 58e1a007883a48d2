/*
 * Ticks once a second, counting the owner's closeDelay down; at zero it stops rescheduling and
 * lets updateCloseButton show or hide the button.
 */
package com.meldelix.sdk.mobileads.mraid;

final class CloseDelayTask implements Runnable {

	final CloseableAdView owner;

	CloseDelayTask(CloseableAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.closeDelay == 0) {
			owner.handler.removeCallbacks(owner.closeTask);
			owner.updateCloseButton();
		} else {
			owner.closeDelay--;
			owner.scheduleCloseTask();
		}
	}

}
