/*
 * Wraps an ad view in a RelativeLayout that centres the ad and pins a close icon to the top-right
 * corner. The icon stays hidden until a delay passes. Both decorate overloads build the layout the
 * same way and differ only in what a tap does: one finishes the activity, the other hides the
 * overlay through its container. If the icon drawable is null, the view comes back unwrapped. The
 * delay is read each time decorate runs, so setDelaySeconds affects only later calls.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.IOverlayContainer;
import com.meldelix.sdk.mobileads.ResDrawableAdIcon;

public final class CloseButtonDecorator
	implements RentavikFullscreenActivity.IDecorator
{

	@Override
	public final View decorate(View view, Activity activity)
	{
		if(closeDrawable != null)
		{
			ImageView imageview = new ImageView(activity);
			setupCloseButton(imageview, closeDrawable);
			imageview.setOnClickListener(new FinishActivityClickListener(this,activity));
			view = wrapWithCloseButton(activity, view, imageview);
		}
		return view;
	}

	@Override
	public final View decorate(View view, IOverlayContainer ioverlaycontainer)
	{
		if(closeDrawable != null)
		{
			ImageView imageview = new ImageView(view.getContext());
			setupCloseButton(imageview, closeDrawable);
			imageview.setOnClickListener(new HideOverlayClickListener(this, ioverlaycontainer));
			view = wrapWithCloseButton(view.getContext(), view, imageview);
		}
		return view;
	}

	/**
	 * Rules 10 and 11 are ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT, each set with TRUE (-1), and
	 * rule 13 is CENTER_IN_PARENT; -2 is WRAP_CONTENT. The icon is added after the ad, so it draws
	 * on top of it.
	 */
	private static RelativeLayout wrapWithCloseButton(Context context, View view, ImageView imageview)
	{
		RelativeLayout relativelayout = new RelativeLayout(context);
		android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		layoutparams.addRule(10, -1);
		layoutparams.addRule(11, -1);
		android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
		layoutparams1.addRule(13);
		relativelayout.addView(view, layoutparams1);
		relativelayout.addView(imageview, layoutparams);
		return relativelayout;
	}

	private void setupCloseButton(ImageView imageview, Drawable drawable)
	{
		imageview.setImageDrawable(drawable);
		imageview.setVisibility(View.GONE);
		// The delay is converted to milliseconds, so 3 seconds posts the reveal 3000 ms later. A
		// delay of 0 still goes through the message queue and shows the icon on a later pass.
		imageview.postDelayed(new ShowImageRunnable(this, imageview), delaySeconds * 1000l);
	}

	private Drawable closeDrawable;
	/**
	 * One second applies until setDelaySeconds is called.
	 */
	private long delaySeconds = 1l;

	public CloseButtonDecorator(Context context)
	{
		int icon = ResDrawableAdIcon.adIconId;
		Resources resources = context.getResources();
		// The drawable is loaded once per decorator, and that same instance is set on every close
		// button it creates.
		closeDrawable =  resources.getDrawable(icon);
	}

	public final void setDelaySeconds(int i)
	{
		delaySeconds = i;
	}
}
