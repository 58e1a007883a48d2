/*
 * Click handler for the close button inside a full-screen activity. A tap finishes that activity
 * and does nothing when no activity was given.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.view.View;

final class FinishActivityClickListener
	implements View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		if(activity != null)
			activity.finish();
	}

	final CloseButtonDecorator decorator;
	final Activity activity;

	FinishActivityClickListener(CloseButtonDecorator closebuttondecorator, Activity activity1)
	{
		decorator = closebuttondecorator;
		activity = activity1;
	}
}
