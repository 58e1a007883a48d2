/*
 * Click handler for the close button that forwards every tap to its CloseableAdView's close
 * method.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final CloseableAdView owner;

	CloseClickListener(CloseableAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.close();
	}

}
