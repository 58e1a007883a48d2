/*
 * Fetches the user's data with a GET to user_data. game_type comes from doRequest(), and
 * condense_inventory is always set to "true". The JSON reply is handed to the connection manager's
 * parseStatus, and its result goes to the callback, which is declared with a raw ResponseCallback
 * type. XML and HTML replies yield no result.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserDataRequest extends ServiceRequest
{
    public UserDataRequest(Context context, ResponseCallback callback)
    {
        super(context, callback);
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
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseStatus(json);
    }

    @Override
    protected final RequestParams createParams()
    {
        return new RequestParams(this)
        {
            @Override
            public final String getMethod()
            {
                return "GET";
            }

            @Override
            public final String getUrl()
            {
                Map<String, String> params = new HashMap<String, String>();
                // doRequest() is evaluated each time getUrl runs, so the game_type value is not
                // fixed when the request is constructed.
                params.put("game_type", doRequest());
                params.put("condense_inventory", "true");
                String host = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(host, "user_data", params);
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
                return ContentType.JSON;
            }
        };
    }
}
