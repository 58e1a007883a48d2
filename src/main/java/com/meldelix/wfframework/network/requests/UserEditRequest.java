/*
 * Fetches a user's editable data with a GET to users/<id>/edit?game_type=<value>, where the value
 * comes from doRequest(). JSON replies go through the connection manager's parseSession, and the
 * settings of the resulting session are returned. XML replies go through loadUser. parseXml and
 * loadUser are not final, and NoCacheUserEditRequest overrides both.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditRequest extends ServiceRequest
{
    long userId;

    public UserEditRequest(Context context, long userId, ResponseCallback<User> callback)
    {
        super(context, callback);
        this.userId = userId;
    }

    /**
     * Routed through loadUser so a subclass can change XML handling by overriding either method.
     */
    protected Object parseXml(String xml)
    {
        return loadUser(xml);
    }

    protected final Object parseHtml(String html)
    {
        return null;
    }

    protected final Object parseJsonObject(JSONObject json) throws JSONException
    {
        // Only the settings of the parsed session reach the callback, not the session itself.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("game_type", doRequest());
                String host = com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                // The id is placed in the path, so user 42 gives users/42/edit.
                return buildUrl(host, "users/" + userId + "/edit", params);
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

    /**
     * Default XML handling, which NoCacheUserEditRequest overrides to return null.
     */
    protected User loadUser(String xml)
    {
        return ServiceLocator.getConnectionManager().getRecordByName(xml);
    }
}
