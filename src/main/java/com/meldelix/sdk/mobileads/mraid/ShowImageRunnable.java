/*
 * Posted by CloseButtonDecorator to reveal the hidden close icon once the delay has passed.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.View;
import android.widget.ImageView;

final class ShowImageRunnable
	implements Runnable
{

	@Override
	public final void run()
	{
		view.setVisibility(View.VISIBLE);
	}

	final CloseButtonDecorator decorator;
	final ImageView view;

	ShowImageRunnable(CloseButtonDecorator closebuttondecorator, ImageView imageview)
	{
		decorator = closebuttondecorator;
		view = imageview;
	}
}
