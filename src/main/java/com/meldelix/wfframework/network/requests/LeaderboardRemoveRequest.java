/*
 * Asks the configured server to remove an entry from a leaderboard by sending an HTTP DELETE to
 * leaderboard/remove_from_board with no body. The reply is ignored: no content type is expected,
 * and every parse hook returns null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leaderboard remove API request.
 */
public class LeaderboardRemoveRequest extends ServiceRequest {

	public LeaderboardRemoveRequest(Context context) {
		// No callback is passed, so ServiceRequest's onCleanup and onFinished deliver neither a
		// result nor an error to anyone.
		super(context, null);
	}

	@Override
	protected final RequestParams createParams() {
		return new RequestParams(this) {
			@Override
            public String getMethod() {
	    		return "DELETE";
	    	}
			
			@Override
            public String getUrl() {
				// The map starts empty, but buildUrl may still add a device_token, so the URL can
				// end with a query string.
				Map<String, String>params = new HashMap<String, String>();
	    		return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "leaderboard/remove_from_board", params);
	    	}
			
			@Override
            public ContentType getContentType() {
	    		return ContentType.None;
	    	}
			
			@Override
            public String getBody() {
	    		return null;
	    	}
			
			@Override
            public ContentType getResponseType() {
	    		return ContentType.None;
	    	}
		};
	}

@Override
protected final Object parseJsonObject(JSONObject jsonObj) {
return null;
}

@Override
protected final Object parseXml(String xml) {
assert false : "XML not supported by service";
return null;
}

	@Override
	protected final Object parseJsonArray(JSONArray jsonArray) {
		return null;
	}

@Override
protected final Object parseHtml(String html) {
return null;
}

}
