/*
 * Whether the ad is viewable, serialised as a JSON boolean, with no quotes.
 */
package com.meldelix.sdk.mobileads.mraid;

public enum ViewableState implements JsonSerializable
{
	VISIBLE(true),
	INVISIBLE(false);

	private final static String viewableFormat = "{\"viewable\": %b}";

	private final boolean viewable;

	ViewableState(final boolean viewable) {
		this.viewable = viewable;
	}

	@Override
	public final String toJson() {
		// VISIBLE yields {"viewable": true} and INVISIBLE yields {"viewable": false}.
		return  String.format(viewableFormat, viewable);
	}
}
