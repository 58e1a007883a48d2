/*
 * Implemented by values that can render themselves as a JSON string.
 */
package com.meldelix.sdk.mobileads.mraid;

public interface JsonSerializable {
	String toJson();
}
