/*
 * Asks the users/matching_fbids resource which of a list of numeric ids match users, using a GET
 * whose fb_ids parameter holds the ids joined by commas. A JSON array reply goes to the connection
 * manager's parseRecordsByKey together with the doRequest() value. An XML reply is still parsed
 * through loadRecords, but each one logs a warning. A single JSON object is not expected: it trips
 * an assertion and yields null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WFFindUsersByFacebookIdsRemoteServiceCommand extends ServiceRequest {

    /**
     * Must be non-null by the time getUrl runs, because it is iterated directly.
     */
    final List<Long> facebookIds;

    public WFFindUsersByFacebookIdsRemoteServiceCommand(final Context context, final List<Long> facebookIds,
                                                        final ResponseCallback<List<User>> callback) {
        super(context, callback);

        this.facebookIds = facebookIds;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            // nothing for the body.
            @Override
            public final ContentType getContentType() {
                return ContentType.None;
            }

            @Override
            public final String getBody() {
                return null;
            }

            @Override
            public final ContentType getResponseType() {
                return ContentType.JSONArray;
            }

            // put the params in the URL.
            @Override
            public final String getMethod() {
                return "GET";
            }

            @Override
            public final String getUrl() {
                StringBuilder sb = new StringBuilder();
                // Every id is followed by a comma, so the value ends with one: ids 10 and 20 give
                // "10,20,", an empty list gives "" and a null element appears as "null,".
                for (Long id : facebookIds) {
                    sb.append(id + ",");
                }
                
                Map<String, String> params = new HashMap<String, String>();
                params.put("fb_ids", sb.toString());

                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "users/matching_fbids", params);
            }
        };
    }

    @Override
    protected final Object parseJsonObject(JSONObject object) {
        assert false : "Expected JSON array by service";
        return null;
    }

    @Override
    protected final Object parseJsonArray(JSONArray jsonArray) {
        // The array is passed together with doRequest(), and the matching of records happens
        // inside parseRecordsByKey.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseRecordsByKey(jsonArray, doRequest());
    }

    @Override
    protected final Object parseHtml(String html) {
        return null;
    }

    @Override
    protected final Object parseXml(String xml) {
        // The class name is the log tag, and the warning is written on every XML reply before it
        // is parsed.
        Log.w("WFFindUsersByFacebookIdsRemoteServiceCommand", "XML by service has been deprecated.");
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().loadRecords(xml);
    }
}
