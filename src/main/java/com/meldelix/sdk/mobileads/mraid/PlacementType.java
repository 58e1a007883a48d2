/*
 * Placement types an ad can have, each serialised to a one-field JSON object such as
 * {"placementType": "inline"}.
 */
package com.meldelix.sdk.mobileads.mraid;

public enum PlacementType implements JsonSerializable
{
	INLINE("inline"),
	INTERSTITIAL("interstitial");
	
	private final static String placementFormat = "{\"placementType\": \"%s\"}";
	
	private final String placementValue;
	
	PlacementType(final String viewable) {
		this.placementValue = viewable;
	}

	@Override
	public final String toJson() {
		// INTERSTITIAL yields {"placementType": "interstitial"}.
		return  String.format(placementFormat, placementValue);
	}
}
