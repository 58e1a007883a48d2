/*
 * Formats for a request body or an expected response.
 */
package com.meldelix.toybox.utils;

public enum ContentType 
{ 
	None, 
	JSON, 
	JSONArray,
	XML, 
	FormEncoded, 
	Binary,
	HTML
}
