/*
 * Polls the "games" endpoint with a GET whose query carries the sync cursors (games since a date,
 * moves since a value, chat messages since a value) plus flags asking for invitations and the
 * current user. Before sending, onRequestBuilt adds a "poll_type" header derived from the
 * RefreshTrigger. The JSON or XML response is parsed by the connection manager together with the
 * inherited user's id. This request also overrides shouldBroadcastDeauth to return false.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.RefreshTrigger;
import com.meldelix.wfframework.model.SyncPayload;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class GamesPollRequest extends ServiceRequest {
  Date gamesSince;
  long movesSince;
  long chatSince;
  private RefreshTrigger pollType;
  /**
   * A value of -1 means no game is observed; getUrl adds "observe" only when this is 0 or more,
   * and only the constructor assigns it in this class.
   */
  long observeGameId;
  
  public GamesPollRequest(Context context, Date gamesSince, long movesSince,  long chatSince, RefreshTrigger pollType, ResponseCallback<SyncPayload> callback)
  {
    super(context, callback);
    this.gamesSince = gamesSince;
    this.movesSince = movesSince;
    this.chatSince = chatSince;
    this.pollType = pollType;
    this.observeGameId = -1;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        Map<String, String> queryParams;
        
        queryParams = new HashMap<String, String>();
        queryParams.put("game_type", doRequest());
        queryParams.put("include_invitations", "true");
        queryParams.put("get_current_user", "true");
        queryParams.put("games_since", DateUtils.formatDate(gamesSince));
        queryParams.put("moves_since", String.valueOf(movesSince));
        // Negative chat cursors are clamped to 0, so -5 is sent as "0" while 42 stays "42";
        // moves_since is sent without clamping.
        queryParams.put("chat_messages_since", String.valueOf(chatSince < 0 ? 0 : chatSince));
        if(observeGameId >= 0)
        {
          // String concatenation gives the decimal form, so 1234 is sent as "1234".
          queryParams.put("observe", ""+observeGameId);
        }
        
        return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "games", queryParams);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.None;
      }
      
      @Override
      public final String getBody() {
        return null;
      }

      @Override
      public final String getMethod() {
        return "GET";
      }

      @Override
      public final ContentType getResponseType() {
        return ContentType.JSON;
      }
    };
  }
  
  @Override
  protected final Object parseHtml(String str) {
    return null;
  }

  @Override
  protected final Object parseJsonObject(JSONObject root) throws JSONException {
    
    // Both parsers pass the inherited user's id alongside the response, so that user must be set
    // before a response arrives.
    return ServiceLocator.getConnectionManager().parseItemAt(root, user.getId());
  }

  @Override
  protected final Object parseXml(String str) {
    return ServiceLocator.getConnectionManager().findItemAt(str, user.getId());
  }
  
  @Override
  protected final void onRequestBuilt(HttpRequest request) {
    // The base class runs first, so its own header setup happens before poll_type is added.
    super.onRequestBuilt(request);
    
    String pollTypeStr;
    // pollType must be non-null, because switching on a null enum throws NullPointerException.
    switch(pollType) {
      case Load:
        pollTypeStr = "load";
        break;
        
      case Game:
        pollTypeStr = "poll";
        break;
  
      case EmptyDB:
        pollTypeStr = "empty_db";
        break;
        
      // Timer and any constant not listed above both map to "timer".
      case Timer:
      default:
        pollTypeStr = "timer";
        break;
        
    }
    request.addHeader("poll_type", pollTypeStr);
  }
  
  @Override
  protected final boolean shouldBroadcastDeauth() {
    return false;
  }
}
