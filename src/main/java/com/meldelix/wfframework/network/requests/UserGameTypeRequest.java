/*
 * Updates the inherited user's record with a PUT to "users/<id>", with the doRequest() value as
 * game_type and a JSON body from the connection manager's sanitize applied to the game type. It is
 * built with a null callback, and every parser returns null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserGameTypeRequest extends ServiceRequest {
  String gameType;
  
  public UserGameTypeRequest(Context context, String gameType)
  {
    // No ResponseCallback is passed to the base class for this request.
    super(context, null);
    this.gameType = gameType;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        Map<String, String> queryParams;
        
        queryParams = new HashMap<String, String>();
        queryParams.put("game_type", doRequest());
        
        // user.getId() is read when the URL is built, so an id of 7 gives the path "users/7".
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "users/"+user.getId(), queryParams);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.JSON;
      }
      
      @Override
      public final String getBody() {
        // The body is whatever sanitize returns for gameType, sent with the JSON content type.
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().sanitize(gameType);
      }

      @Override
      public final String getMethod() {
        return "PUT";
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
  protected final Object parseJsonObject(JSONObject root) {
    return null;
  }

  @Override
  protected final Object parseXml(String str) {
    assert false : "XML not supported by service";
    return null;
  }
  
}
