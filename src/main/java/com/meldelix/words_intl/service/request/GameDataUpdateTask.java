/*
 * Sends a PUT to games/{gameId} whose JSON body is the game's inventory with one player's
 * themeboard entry removed. execute first runs an InventoryResponseParser, which reads playerId
 * from this task and writes gameData back to it, and only then calls the inherited execute.
 * getBody serializes gameData at send time.
 */
package com.meldelix.words_intl.service.request;

import android.content.Context;

import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;
import com.meldelix.wfframework.network.requests.ServiceRequest;

import org.json.JSONObject;

public final class GameDataUpdateTask extends ServiceRequest {

    /**
     * Package-private so that InventoryResponseParser, in the same package, can read gameId and
     * playerId and assign gameData.
     */
    long gameId;
    long playerId;
    JSONObject gameData;

    @Override
    public final Object execute() {
        // builds the request body from the game's inventory before sending
        new InventoryResponseParser(this, this.context, this.gameId).run();
        // The inventory step must come first; if gameData is still null when getBody runs, the PUT
        // carries an empty string as its body.
        return (Void) super.execute();
    }

    public GameDataUpdateTask(Context context,
                              long gameId,
                              long playerId,
                              ResponseCallback<Void> callback) {
        super(context, callback);
        this.gameId = gameId;
        this.playerId = playerId;
    }

    @Override
    protected final  RequestParams createParams() {
        return new RequestParams(this) {
            @Override
            public final ContentType getResponseType() {
                return ContentType.JSON;
            }

            @Override
            public final String getMethod() {
                return "PUT";
            }

            @Override
            public final String getUrl() {
                return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "games/" + gameId, null);
            }

            @Override
            public final ContentType getContentType() {
                return ContentType.JSON;
            }

            @Override
            public final String getBody() {
                return gameData != null ? gameData.toString() : "";
            }
        };
    }

    @Override
    protected final Object parseJsonObject(final JSONObject json) {
        // The response is not turned into a value, so callers receive null.
        return null;
    }

    @Override
    protected final Object parseHtml(final String html) {
        return null;
    }

    @Override
    protected final Object parseXml(final String xml) {
        return null;
    }
}
