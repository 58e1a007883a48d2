/*
 * Describes the find-someone-new request: a GET to users/find_someone_new with a game_type query
 * parameter and no body, expecting a JSON array in reply. createParams supplies the method, URL
 * and content types. parseJsonArray hands the array to an OpponentParser, which turns it into
 * FriendSuggestion objects tagged 0.
 */
package com.meldelix.words_intl.service.request;

import android.content.Context;

import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.words_intl.parser.OpponentParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the "find someone new" endpoint.  It returns a list of potential opponents.
 */
public class FindSomeoneNewTask extends ServiceRequest {
    public FindSomeoneNewTask(final Context context, final ResponseCallback callback) {
        super(context, callback);
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override
            public final ContentType getResponseType() {
                return ContentType.JSONArray;
            }

            @Override
            public final String getMethod() {
                return "GET";
            }

            @Override
            public final String getUrl() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("game_type", doRequest());
                return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "users/find_someone_new", params);
            }

            @Override
            public final ContentType getContentType() {
                return ContentType.None;
            }

            @Override
            public final String getBody() {
                return null;
            }
        };
    }

    @Override
    protected final Object parseJsonObject(final JSONObject json) {
        // Only array responses produce a result; an object response yields null.
        return null;
    }

    @Override
    protected final Object parseJsonArray(final JSONArray json) throws JSONException {
        // Every suggestion from this endpoint carries tag 0, whereas TopFbFriendsTask passes 2.
        return ( (OpponentParser) ServiceLocator.getConnectionManager()).parseOpponents(json, 0);
    }

    @Override
    protected final Object parseHtml(final String html) {
        return null;
    }

    @Override
    protected final Object parseXml(final String xml) {
        assert false : "XML not supported by service";
        return null;
    }
}
