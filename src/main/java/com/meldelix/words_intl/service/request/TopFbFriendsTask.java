/*
 * Describes the top-Facebook-friends request: a GET to users/top_fb_friends with no body, carrying
 * the game_type and an fb_ids list built from the ids given at construction. createParams supplies
 * the method, URL and content types. parseJsonArray converts the JSON array response through an
 * OpponentParser into FriendSuggestion objects tagged 2.
 */
package com.meldelix.words_intl.service.request;

import android.content.Context;

import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.words_intl.parser.OpponentParser;
import com.meldelix.words_intl.data2.FriendSuggestion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the "top facebook friends" endpoint.  It returns a list of FriendSuggestion objects
 * representing the list of player id's provided.
 */
public class TopFbFriendsTask extends ServiceRequest {
    /**
     * Kept as passed, not copied, and read only in getUrl, so the ids sent are whatever the list
     * holds when the URL is built.
     */
    List<Long> friendIds;

    public TopFbFriendsTask(final Context context,
                            final List<Long> friendIds,
                            final ResponseCallback<List<FriendSuggestion>> callback) {
        super(context, callback);
        this.friendIds = friendIds;
    }

    @Override
    protected final  RequestParams createParams() {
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

                // comma-separated list of the Facebook ids
                StringBuffer idList = new StringBuffer();
                if (friendIds != null) {
                    // A comma follows every id except the last, so [11, 22, 33] becomes
                    // "11,22,33"; a null or empty list yields an empty string.
                    for (int i = 0; i < friendIds.size(); i++) {
                        idList.append(friendIds.get(i));
                        if (i != friendIds.size() - 1) {
                            idList.append(',');
                        }
                    }
                }

                // fb_ids is added even when it is empty, so the request still goes out with a
                // blank id list.
                params.put("fb_ids", idList.toString());
                return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "users/top_fb_friends", params);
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
        // Object responses yield null; only the array form produces suggestions.
        return null;
    }

    @Override
    protected final Object parseJsonArray(final JSONArray json) throws JSONException {
        // Unlike FindSomeoneNewTask, which uses tag 0, every suggestion here carries tag 2.
        return ( (OpponentParser) ServiceLocator.getConnectionManager() ).parseOpponents(json, 2);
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
