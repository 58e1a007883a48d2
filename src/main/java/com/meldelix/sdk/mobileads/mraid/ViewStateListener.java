/*
 * Overlay listener for incentivized MRAID ads: while an overlay is shown the close delay stops,
 * the button hides and the ad is marked completed; hiding it clears that flag and closes the ad,
 * so onClosed is sent.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.View;

final class ViewStateListener extends OverlayListener {
   
    final MraidAdView owner;

    ViewStateListener(MraidAdView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onOverlayShown() {
        owner.handler.removeCallbacks(owner.closeTask);
        owner.closeButton.setVisibility(View.INVISIBLE);
        owner.completed = true;
    }

    @Override
    public final void onOverlayHidden() {
        owner.completed = false;
        owner.close();
    }

}
