/*
 * Looks up a user with a GET to users, identified either by name or by numeric id depending on
 * which constructor was used. getUrl adds an id parameter only for a positive id and a name
 * parameter only for a non-null name. JSON replies are turned into the settings of a session
 * parsed by the connection manager, and XML replies go through getRecordByName.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRequest extends ServiceRequest
{
    long userId;
    String userName;

    public UserRequest(Context context, String userName, ResponseCallback<User> callback)
    {
        super(context, callback);
        // -1 marks "no id", so getUrl sends only the name.
        this.userId = -1;
        this.userName = userName;
    }

    public UserRequest(Context context, long userId, ResponseCallback<User> callback)
    {
        super(context, callback);
        this.userId = userId;
        // A null name means only the id is sent.
        this.userName = null;
    }

    protected final Object parseXml(String xml)
    {
        return ServiceLocator.getConnectionManager().getRecordByName(xml);
    }

    protected final Object parseHtml(String html)
    {
        return null;
    }

    protected final Object parseJsonObject(JSONObject json) throws JSONException
    {
        return ServiceLocator.getConnectionManager().parseSession(json).getSettings();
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
                HashMap<String, String> params = new HashMap<String, String>();
                // Only positive ids are sent. An id of 0 or below is dropped, and with no name the
                // request becomes plain "users" with no query.
                if (userId > 0)
                    putIfNotNull(params, "id", userId + "");
                if (userName != null)
                    putIfNotNull(params, "name", userName);

                String host = com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                // The service path stays "users" for both lookups. Only the query parameter
                // differs, for example users?name=bob or users?id=42.
                return buildUrl(host, "users", params);
            }

            @Override
            public final ContentType getContentType()
            {
                return null;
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
