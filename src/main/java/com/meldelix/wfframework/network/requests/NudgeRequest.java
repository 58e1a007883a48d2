/*
 * Nudges the other side of a game by POSTing, with no body, to games/<gameId>/nudge on the
 * configured server. No reply content is expected, and every parse hook returns null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import org.json.JSONObject;

public class NudgeRequest extends ServiceRequest {
    long gameId;

    public NudgeRequest(Context context, long gameId, ResponseCallback<Void> callback) {
        // The callback is typed Void, which matches the null results of the parse hooks.
        super(context, callback);
        this.gameId = gameId;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getUrl() {
                // With gameId 42 the path is games/42/nudge. buildUrl replaces the null params map
                // with a new one and may still append a device_token query.
                return buildUrl(ServiceLocator.getReporter().getString("ServerUrl",
                        "http://localhost"), String.format("%s/%d/nudge", "games", gameId), null);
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
assert false : "JSON not supported by service";
return null;
}

@Override
protected final Object parseXml(String xml) {
assert false : "XML not supported by service";
return null;
}

@Override
protected final Object parseHtml(String html) {
return null;
}
}
