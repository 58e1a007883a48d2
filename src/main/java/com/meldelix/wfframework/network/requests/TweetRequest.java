/*
 * Posts a tweet through the server. The text goes as the tweet query parameter of a POST to
 * tweeter/create_from_client.json with no body. The JSON reply is not read, since parseJsonObject
 * returns null. Statuses 403 and 412 get Twitter-specific error codes; all others use the base
 * mapping.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TweetRequest extends ServiceRequest {
    String tweetText;

    public TweetRequest(Context context, String tweetText, ResponseCallback<Void> callback) {
        super(context, callback);
        this.tweetText = tweetText;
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
                Map<String, String> params = new HashMap<String, String>();
                // A null text is left out, so the request goes without a tweet parameter.
                // Otherwise buildUrl form-encodes it; for example, "hi there" becomes
                // tweet=hi+there.
                if (tweetText != null) {
                    params.put("tweet", tweetText);
                }
                return buildUrl(ServiceLocator.getReporter().getString("ServerUrl",
                        "http://localhost"), "tweeter/create_from_client.json", params);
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
                return ContentType.JSON;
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
protected final Object parseHtml(String html) {
return null;
}

    @Override
    protected final ErrorCode errorForStatus(int status) {
        switch (status) {

            // 403 - Unauthorized Twitter access.
            case 403:
                // The base mapping has no case for 403, which would otherwise become Unrecognized.
                return ErrorCode.UnauthorizedTwitterAccess;

            // 412 - Too many tweets.
            case 412:
                // Replaces the base PreconditionFailed for this request.
                return ErrorCode.TooManyTweets;

            default:
                // A 401, for instance, still becomes UnauthorizedAccess and can trigger the
                // deauthorization broadcast.
                return super.errorForStatus(status);
        }
    }
}
