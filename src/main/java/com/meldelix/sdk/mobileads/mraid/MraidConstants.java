/*
 * String constants shared by the MRAID classes: URL schemes and hosts the page uses to call native
 * code, query parameter names read from those URLs, and the JavaScript bridge object and functions
 * called back into the page.
 */
package com.meldelix.sdk.mobileads.mraid;

public final class MraidConstants
{
	public static final String REDIRECT = "redirect";

	public static final String OPEN = "open";
	public static final String START = "start";
	public static final String CREDIT = "credit";
	public static final String CREDIT_PAYLOAD_QUERY_PARAM = "payload";
	public static final String CREDIT_SIGNATURE_QUERY_PARAM = "signature";
	public static final String FINISH = "finish";
	public static final String EXPAND = "expand";
	public static final String CLOSE = "close";
	public static final String USECUSTOMCLOSE = "usecustomclose";

	/**
	 * Scheme for standard commands handled by MraidWebViewClient; MOBILEADS_EXT_SCHEME carries
	 * extension commands.
	 */
	public static final String MRAID_SCHEME = "mraid";

	public static final String BRIDGE_NAME = "window.mraidbridge";

	public static final String NATIVECALL_COMPLETE = "nativeCallComplete";

	public static final String WEBVIEW_DATA_QUERY_PARAM = "url";

	public static final String READY_EVENT = "fireReadyEvent";
	public static final String CHANGE_EVENT = "fireChangeEvent";

	public static final String MOBILEADS_SCHEME = "zmobileads";
	public static final String MOBILEADS_EXT_SCHEME = "mraidext";

	public static final String SHOULD_USE_CUSTOM_CLOSE = "shouldUseCustomClose";
}
