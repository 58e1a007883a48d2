/*
 * Posts a sendkey event to stats/sendkey with no body. The channel, category, optional subcategory
 * and target uid travel as sendkey_data[...] query parameters. A JSON reply is converted by the
 * connection manager's parseLabel, and XML or HTML replies yield null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WFSendKeyRemoteServiceCommand extends ServiceRequest {

    String channel;
    String category;
    /**
     * The constructor sets it to null, and while it stays null, sendkey_data[subcategory] is left
     * out of the URL.
     */
    String subcategory;
    String toUid;

    public WFSendKeyRemoteServiceCommand(final Context context, final String channel, final String category, final String toUid, final ResponseCallback<String> callback) {
        super(context, callback);

        this.channel = channel;
        this.category = category;
        this.subcategory = null;
        this.toUid = toUid;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            // nothing for the body.
            @Override public final ContentType getContentType() { return ContentType.None; }
            @Override public final String getBody() { return null; }
            @Override public final ContentType getResponseType() { return ContentType.JSON; }

            // put the params in the URL.
            @Override public final String getMethod() { return "POST"; }
            // The method is POST, yet every value goes in the query string; channel, category and
            // toUid are put even when null, and buildUrl decides how a null is rendered.
            @Override public final String getUrl() {
                Map<String, String> params = new HashMap<String,String>();

            	params.put("sendkey_data[channel]", channel);
            	params.put("sendkey_data[category]", category);
            	if (subcategory != null)
                    params.put("sendkey_data[subcategory]", subcategory);
            	params.put("sendkey_data[to_uid]", toUid);
                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "stats/sendkey", params);
            }
        };
    }

    @Override
    protected final Object parseJsonObject(JSONObject object) throws JSONException {
        // Returns parseLabel's result for the reply object; a JSONException raised there
        // propagates.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseLabel(object);
    }

    @Override
    protected final Object parseXml(String xml) {
        return null;
    }

    @Override
    protected final Object parseHtml(String html) {
        return null;
    }
}
