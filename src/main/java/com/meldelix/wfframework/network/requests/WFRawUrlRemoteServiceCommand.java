/*
 * Sends a GET to any server-relative path, which may carry its own query string, and discards the
 * reply. getUrl splits the path at its first "?" and rebuilds the query as an insertion-ordered
 * map, so buildUrl can join it to the configured ServerUrl. The response type is None, and all
 * four parse methods return null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WFRawUrlRemoteServiceCommand extends ServiceRequest {

    /**
     * Must be non-null, because getUrl calls contains on it.
     */
    final String path;

    public WFRawUrlRemoteServiceCommand(final Context context, final String path, final ResponseCallback<Void> callback) {
        super(context, callback);

        this.path = path;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override public final ContentType getContentType() { return null; }
            @Override public final String getBody() { return null; }
            @Override public final ContentType getResponseType() { return ContentType.None; }

            @Override public final String getMethod() { return "GET"; }
            @Override public final String getUrl() {
                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                
                String mainPath = "";
                Map<String,String> params = null;
                
                // For example, "a/b?x=1&y = 2&z" gives mainPath "a/b" and params x→"1", y→"2",
                // z→"".
                if (path.contains("?")) {
                	mainPath = path.substring(0, path.indexOf("?"));
                	String queryStr = path.substring(path.indexOf("?")+1);
                	
                	// We need queryStr in a Map<String,String> for buildUrl.
                	
                	  Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	                  // The patterns absorb spaces around "&" and "="; a repeated key keeps its
	                  // first position in the LinkedHashMap but takes its last value, and a bare
	                  // trailing "?" yields one entry with an empty key and empty value.
	                  String[] pairs = queryStr.split(" *& *");
	                  for (String pair : pairs) {
	                    // A limit of 2 keeps any later "=" inside the value, so "t=a=b" gives
	                    // t→"a=b"; values are passed on as written, without URL decoding.
	                    String[] param = pair.split(" *= *", 2);
	                    query_pairs.put(param[0], param.length == 1 ? "" : param[1]);
	                  }
	                  
	                  params = query_pairs;
                } else {
                	// Without "?", params stays null and buildUrl receives the whole path.
                	mainPath = path;
                }
                
                return buildUrl(serverUrl, mainPath, params);
            }
        };
    }

    @Override protected final Object parseJsonObject(JSONObject object) { return null; }
    @Override protected final Object parseJsonArray(JSONArray array) { return null; }
    @Override protected final Object parseHtml(String html) { return null; }
    @Override protected final Object parseXml(String xml) { return null; }

    @Override
    protected final void handleJsonArrayError() throws JSONException {
        throw new JSONException("Unable to parse coin products");
    }
}
