/*
 * Delayed precache retry after throttling. It starts caching only if the owning ad view is still
 * Idle when it runs.
 */
package com.meldelix.sdk.mobileads.mraid;

final class PrecacheRunnable
	implements Runnable
{

	@Override
	public final void run()
	{
		if(owner.owner.state == AdState.Idle){
			owner.owner.state = AdState.Caching;
			owner.owner.rentavikView.precacheAd();
		}
	}

	final RentavikListener owner;

	PrecacheRunnable(RentavikListener burstlylistener)
	{
		owner = burstlylistener;
	}
}
