package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountMergeRequest extends ServiceRequest
{
    String mergeLogin = null;
    String mergePassword = null;
    /**
     * Sent as merge_token. A null token is left out of the query rather than sent empty.
     */
    String mergeToken;

    public AccountMergeRequest(Context context, String mergeToken, ResponseCallback<Void> callback)
    {
        super(context, callback);
        this.mergeToken = mergeToken;
    }

    protected final Object parseXml(String xml)
    {
        assert false : "XML not supported by service";
        return null;
    }

    protected final Object parseHtml(String html)
    {
        return null;
    }

    protected final Object parseJsonObject(JSONObject json)
    {
        assert false : "JSON not supported by service";
        return null;
    }

    @Override
    protected final RequestParams createParams()
    {
        return new RequestParams(this)
        {
            @Override
            public final String getMethod()
            {
                return "PUT";
            }

            @Override
            public final String getUrl()
            {
                // Each optional value is added only when it is non-null. A request with a null
                // token for user 42 therefore carries only to_user_id, as in
                // users/merge.json?to_user_id=42.
                Map<String, String> params = new HashMap<String, String>();
                if (mergeLogin != null)
                    params.put("merge_login", mergeLogin);
                if (mergePassword != null)
                    params.put("merge_password", mergePassword);
                if (mergeToken != null)
                    params.put("merge_token", mergeToken);
                // The target id is read from the inherited user when getUrl runs, not when the
                // request is constructed.
                params.put("to_user_id", String.valueOf(user.getUserId()));
                String host = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(host, "users/merge.json", params);
            }

            @Override
            public final ContentType getContentType()
            {
                return ContentType.None;
            }

            @Override
            public final String getBody()
            {
                return null;
            }

            @Override
            public final ContentType getResponseType()
            {
                return ContentType.None;
            }
        };
    }
}
