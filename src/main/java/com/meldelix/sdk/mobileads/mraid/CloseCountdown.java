/*
 * Ticks once a second on the owner's handler, decrementing the owner's countdown and closing the
 * MraidAdView when it reaches zero.
 */
package com.meldelix.sdk.mobileads.mraid;

final class CloseCountdown implements Runnable {
    
    final MraidAdView owner;

    CloseCountdown(MraidAdView owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        if (owner.countdown == 0) {
            owner.close();
        } else {
            owner.countdown--;
            owner.handler.postDelayed(this, 1000L);
        }
    }

}
