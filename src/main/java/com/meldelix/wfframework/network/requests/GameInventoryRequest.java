/*
 * Fetches the product inventory for one game with a GET to game_inventory?game_id=<id> and turns
 * the JSON reply into a flat list of GameProduct. parseJsonObject hands the reply to
 * parseInventory. parseInventory walks a two-level map, first by game code and then by platform
 * name, and calls parseProduct for entries that are objects. Every product records both the game
 * id this request was built with and the numeric game code key it was found under. XML and HTML
 * parsing return null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.GameProduct;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInventoryRequest extends ServiceRequest
{
    /**
     * Sent as game_id and copied into every parsed product as the requesting game, separate from
     * the game-code keys read from the reply.
     */
    final long gameId;

    public GameInventoryRequest(Context context, long gameId, ResponseCallback<List<GameProduct>> callback)
    {
        super(context, callback);
        this.gameId = gameId;
    }

    protected final Object parseXml(String xml)
    {
        return null;
    }

    protected final Object parseHtml(String html)
    {
        return null;
    }

    /**
     * Unlike the other parse methods in this file it is not final, so a subclass can replace the
     * parsing.
     */
    protected Object parseJsonObject(JSONObject json) throws JSONException
    {
        return parseInventory(json);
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
                params.put("game_id", Long.toString(gameId));

                String host = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(host, "game_inventory", params);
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
     * Expects {gameCode: {platformName: spec}}, where spec is either an array of product objects
     * or strings, or a single product object. For example
     * {"12":{"android":["p1",{"product_id":"p2","platform":"gp"}]}} yields ("p1", gameId, 12,
     * "android", null) and ("p2", gameId, 12, "android", "gp").
     */
    protected List<GameProduct> parseInventory(JSONObject json) throws JSONException
    {
        // A null reply is reported as a parse failure instead of an empty list.
        if (json == null) throw new JSONException("Could not parse game inventory");

        List<GameProduct> products = new ArrayList<GameProduct>();
        // names() returns null for an object with no keys, so an empty reply gives an empty list.
        JSONArray gameCodes = json.names();
        if (gameCodes != null && gameCodes.length() > 0)
        {
            for (int j = 0; j < gameCodes.length(); j++)
            {
                String gameCode = gameCodes.getString(j);
                // getJSONObject throws if a game code maps to something other than an object,
                // which aborts the whole parse.
                JSONObject gameJson = json.getJSONObject(gameCode);
                JSONArray platformProductIds = gameJson.names();
                if (platformProductIds == null)
                    continue;

                for (int k = 0; k < platformProductIds.length(); k++)
                {
                    String platformName = platformProductIds.getString(k);
                    JSONArray ids = gameJson.optJSONArray(platformName);
                    if (ids != null)
                    {
                        for (int l = 0; l < ids.length(); l++)
                        {
                            // Array entries may mix objects and plain strings. optJSONObject
                            // returns null for non-object entries, which then take the string
                            // branch.
                            JSONObject productJson = ids.optJSONObject(l);
                            if (productJson != null)
                            {
                                // Game-code keys must be numeric. Long.parseLong throws
                                // NumberFormatException rather than JSONException on any other
                                // key.
                                products.add(parseProduct(Long.parseLong(gameCode), platformName, ids.getJSONObject(l)));
                            }
                            else
                            {
                                // String entries become products with only an id, and their
                                // platform value is null.
                                String productId = ids.optString(l);
                                if (productId != null)
                                    products.add(new GameProduct(productId, gameId, Long.parseLong(gameCode), platformName, null));
                            }
                        }
                    }
                    else
                    {
                        // A platform value that is not an array must be a single object, and
                        // getJSONObject throws otherwise.
                        products.add(parseProduct(Long.parseLong(gameCode), platformName, gameJson.getJSONObject(platformName)));
                    }
                }
            }
        }
        return products;
    }

    private GameProduct parseProduct(long parsedGameId, String platformName, JSONObject productJson) throws JSONException
    {
        // Both keys are required, and getString throws JSONException when either is missing.
        String productId = productJson.getString("product_id");
        String platform = productJson.getString("platform");
        // platformName is the JSON key the product was listed under, while platform is the value
        // stored inside the product object.
        return new GameProduct(productId, gameId, parsedGameId, platformName, platform);
    }
}
