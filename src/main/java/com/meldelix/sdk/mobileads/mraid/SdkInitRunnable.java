/*
 * Runs on the main looper to initialise the Rentavik SDK if it is not yet set up, then builds the
 * close-button decorator and registers it for full-screen ads. It must run before any interstitial
 * is constructed, or the constructor finds no CloseButtonDecorator and skips setting the close
 * delay.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.util.LoggerExt;

final class SdkInitRunnable
	implements Runnable
{

	@Override
	public final void run()
	{
		if(!RentavikSdk.wasInit())
			RentavikSdk.init(appContext);
		// Each run replaces the decorator and registers the new one under "rentavikImage".
		RentavikAdView.decorator = RentavikAdView.useTestDecorator ? new CloseButtonDecorator2() : new CloseButtonDecorator(appContext);
		RentavikFullscreenActivity.addDecorator("rentavikImage", RentavikAdView.decorator);
		LoggerExt.setLogLevel(7);
	}

	SdkInitRunnable(Context context)
	{
		appContext = context;
	}

	final Context appContext;
}
