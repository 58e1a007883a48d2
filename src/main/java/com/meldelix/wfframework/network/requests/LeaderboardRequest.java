/*
 * Requests leaderboard data with a GET and parses the JSON reply through the connection manager's
 * parseTypedItem, keyed by the board name. getUrl picks between two endpoints. A positive count
 * asks leaderboard/top for that many entries. Otherwise plain leaderboard is queried, optionally
 * restricted to a comma-separated list of game ids. The board is sent truncated at its first '&'.
 * XML, HTML and JSON-array replies yield no result.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.Snapshot;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardRequest extends ServiceRequest
{
    List<Long> gameIds;
    String board;
    /**
     * Only values above zero switch to the top endpoint. Zero or a negative count falls back to
     * the id list.
     */
    int count;
  
    public LeaderboardRequest(Context context, List<Long> gameIds, int count, String board, ResponseCallback<Snapshot> callback)
    {
        super(context, callback);
        this.gameIds = gameIds;
        this.board = board;
        this.count = count;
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

    protected final Object parseJsonObject(JSONObject json) throws JSONException
    {
        // The full board string, including anything after '&', is given to the parser, unlike the
        // truncated value sent to the server.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseTypedItem(json, board);
    }

    protected final Object parseJsonArray(JSONArray json)
    {
        return null;
    }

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
                String service = "leaderboard";
                // count takes precedence, and gameIds are ignored whenever it is positive. For
                // example, count 10 with board "weekly&x" gives leaderboard/top with count=10 and
                // board=weekly.
                if (count > 0)
                {
                    service = "leaderboard/top";
                    params.put("count", String.valueOf(count));
                }
                else if (gameIds != null)
                {
                    // With a null list and no positive count, no ids parameter is sent at all.
                    params.put("ids", joinLongs(gameIds, ","));
                }
                if (board != null)
                {
                    // only the part of the board name before the first '&' is sent
                    int ampersand = board.indexOf('&');
                    params.put("board", ampersand != -1 ? board.substring(0, ampersand) : board);
                }
                String host = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(host, service, params);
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
