/*
 * The MRAID view states, each serialised as {"state": "<value>"}, for example {"state":
 * "expanded"}.
 */
package com.meldelix.sdk.mobileads.mraid;

public enum ViewState implements JsonSerializable
{
	LOADING("loading"),
	DEFAULT("default"),
	EXPANDED("expanded"),
	HIDDEN("hidden");
	
	private final static String stateFormat = "{\"state\": \"%s\"}";
	
	private final String stateValue;
	
	ViewState(final String viewable) {
		this.stateValue = viewable;
	}

	@Override
	public final String toJson() {
		// The value goes in as is between quotes, with no escaping.
		return  String.format(stateFormat, stateValue);
	}
}
