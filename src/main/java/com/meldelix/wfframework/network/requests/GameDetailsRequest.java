/*
 * Fetches one game by id with a GET to games/<id>, sending no query parameters and no body. The
 * XML reply is handed to the connection manager's findItemAt together with the current user's id.
 * The result is delivered to a callback typed for a SyncPayload. JSON replies are not handled, and
 * HTML parsing returns null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.request.ResponseCallback;

import org.json.JSONObject;

public class GameDetailsRequest extends ServiceRequest
{
    /**
     * Placed directly in the URL path, so an id of 7 gives the service path games/7.
     */
    protected long gameId;

    public GameDetailsRequest(Context context, long gameId, ResponseCallback<SyncPayload> callback)
    {
        super(context, callback);
        this.gameId = gameId;
    }

    protected final Object parseXml(String xml)
    {
        // The result depends on the inherited user as well as on the reply body, so the user must
        // be set before the response arrives.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().findItemAt(xml, user.getId());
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
                return "GET";
            }

            @Override
            public final String getUrl()
            {
                String host = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                // A null map is passed because the id is part of the path, not the query.
                return buildUrl(host, "games/" + gameId, null);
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
                return ContentType.XML;
            }
        };
    }
}
