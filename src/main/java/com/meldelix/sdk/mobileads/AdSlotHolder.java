package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdPlacement;
import com.meldelix.sdk.mobileads.mraid.BaseAdView;

import java.util.Map;

/**
 * Class to encapsulate the desired data necessary to create a
 * View for a given Ad that the {@link ZMobileAdActivity} will
 * need.
 * 
 */
final class AdSlotHolder {
	
	/**
	 * Targeting params passed to createAdForSlot.
	 */
	public Map<String, TargetingValue> params;
	
	/**
	 * This may be null. The activity then only tracks events.
	 */
	public ResultCallback<BaseAdView> listener;
	
	/**
	 * The placement options passed to createAdForSlot.
	 */
	public AdPlacement options;

	/**
	 * Creates the holder with the given data.
	 * 
	 * @param params the {@link Map} of params used to create views.
	 * @param listener The optional {@link ResultCallback} for events to be respond to.
	 * @param options the {@link AdPlacement} options of the ad.  
	 */
	public AdSlotHolder(Map<String, TargetingValue> params, AdPlacement options,
			ResultCallback<BaseAdView> listener) {
		super();
		this.params = params;
		this.listener = listener;
		this.options = options;
	}
}
