package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WFCoinPacksRemoteServiceCommand extends ServiceRequest {

    public WFCoinPacksRemoteServiceCommand(final Context context, final ResponseCallback callback) {
        super(context, callback);
    }

    @Override
    protected final RequestParams createParams() {
        // A null content type and a null body mean the GET carries no payload, so every input
        // travels in the query string.
        return new RequestParams(this) {
            // nothing for the body.
            @Override
            public final ContentType getContentType() { 
            	return null; 
            }
            @Override
            public final String getBody() { 
            	return null; 
            }
            @Override public final ContentType getResponseType() { 
            	return ContentType.JSONArray; 
            }

            // put the params in the URL.
            @Override public final String getMethod() { 
            	return "GET"; 
            }
            // ServerUrl is read again on every call, so a changed setting takes effect the next
            // time the URL is built.
            @Override public final String getUrl() {
            	Map<String, String> params = new HashMap<String,String>();
            	params.put("game_type", doRequest());
            	String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "mtx_products", params);
            }
        };
    }

    @Override 
    protected final Object parseJsonObject(JSONObject object) { 
    	return null;
    }
    @Override 
    protected final Object parseHtml(String html) { 
    	return null; 
    }
    @Override 
    protected final Object parseXml(String xml) { 
    	return null;
    }
    
    /**
     * Hands the whole array to parseEntries and returns whatever it builds; a JSONException thrown
     * there propagates out unchanged.
     */
    @Override
    protected final Object parseJsonArray(JSONArray productsArray) throws JSONException{
    	return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseEntries(productsArray);
    }
    
    /**
     * Always throws a JSONException with this message; it never returns normally.
     */
    @Override
    protected final void handleJsonArrayError() throws JSONException {
        throw new JSONException("Unable to parse coin packs");
    }
}
