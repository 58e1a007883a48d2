/*
 * Creates a game with a POST to the games resource. The gameData string, run through the
 * connection manager's formatLabel, becomes an XML body. Game type, session key, current language
 * and, when present, a sub type and an opponent go into the query string. A JSON reply is parsed
 * by parseItem and an XML reply by findCachedItem, each given the current user's id. The sub type
 * counts only if setCreateSubType is called before getUrl runs, and statuses 412 and 409 map to
 * their own error codes.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WFCreateGameRemoteServiceCommand extends ServiceRequest {

    /**
     * Only a positive id is sent; with zero or a negative value the opponent_id parameter is left
     * out.
     */
    final long opponentId;
    final String gameData;
    /**
     * Null unless setCreateSubType is called; while null, create_sub_type is absent from the URL.
     */
    String createSubType;

    public WFCreateGameRemoteServiceCommand(final Context context, final long opponentId, final String gameData, final ResponseCallback<Game> callback) {
        super(context, callback);

        this.opponentId = opponentId;
        this.gameData = gameData;
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            @Override public final ContentType getContentType() { return ContentType.XML; }
            // The body is formatted from gameData each time getBody is called, not once in the
            // constructor.
            @Override public final String getBody() { return com.meldelix.wfframework.ServiceLocator.getConnectionManager().formatLabel(gameData); }
            @Override public final ContentType getResponseType() { return ContentType.JSON; }

            @Override public final String getMethod() { return "POST"; }
            @Override public final String getUrl() {
            	Map<String, String>params = new HashMap<String, String>();
            	params.put("game_type", doRequest());
            	params.put("create_type", getSession().getKey());
            	// game[game_data] carries the language JSON from Game.toLanguageJson, not
            	// gameData, which goes in the body instead.
            	params.put("game[game_data]", Game.toLanguageJson(WFApplication.getInstance().getCurrentLanguage()));
            	
               	if(createSubType != null)
            		params.put("create_sub_type", createSubType);

            	// For example, opponentId 42 adds opponent_id "42" through string concatenation,
            	// while 0 adds nothing.
            	if (opponentId > 0)
                    params.put("opponent_id", "" + opponentId);

                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "games", params);
            }
        };
    }

    @Override
    protected final Object parseJsonObject(JSONObject object) throws JSONException {
        // user is a base-class field, and its id is passed so the parsed object is tied to that
        // user.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseItem(object, user.getId());
    }

    @Override
    protected final Object parseXml(String xml) {
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().findCachedItem(xml, user.getId());
    }

    @Override
    protected final Object parseHtml(String html) {
        return null;
    }

    @Override
    protected final ErrorCode errorForStatus(int status) {
        // 412 maps to TooManyGames and 409 to ServiceTooManyGames; every other status falls
        // through to the base mapping.
        switch (status) {
            case 412:
                return ErrorCode.TooManyGames;
            case 409:
                return ErrorCode.ServiceTooManyGames;
            default:
                return super.errorForStatus(status);
        }
    }
    
    /**
     * Must run before the URL is built, because getUrl reads createSubType at that moment.
     */
    public final void setCreateSubType(String subType){
    	createSubType = subType;
    }
}
