package com.meldelix.wfframework.ui.general;

import java.util.Map;

/**
 * getHeaders may return null. GWFWebView then loads the URL without headers.
 */
public interface WebContentProvider
{
	/**
	 * Method returns the URL of the website that the
	 * WebView should load.
	 * @return a String value representing the URL of the website.
	 */
	String getUrl();

	/**
	 * Method that can be used to optionally set HTTP
	 * headers for web requests.
	 * @return a Map of String representing the headers.
	 */
	Map<String,String> getHeaders();
}
