/*
 * Ends the splash: shows the content, drops the splash from layout, then arms the one-time
 * slide-in of the login box.
 */
package com.meldelix.words_intl.ui.login;

import android.widget.RelativeLayout;

final class UserLoginViewPhone$11$1 implements Runnable {

	final UserLoginViewPhone$11 owner;

	final RelativeLayout contentView;
	final RelativeLayout splashView;

	UserLoginViewPhone$11$1(final UserLoginViewPhone$11 owner,
			RelativeLayout contentView, RelativeLayout splashView) {
		this.owner = owner;
		this.contentView = contentView;
		this.splashView = splashView;
	}

	public final void run() {
		contentView.setVisibility(RelativeLayout.VISIBLE);
		// GONE also frees the splash's layout space, unlike the INVISIBLE state the content had.
		splashView.setVisibility(RelativeLayout.GONE);
		owner.phone.addLayoutListener();
	}
}
