/*
 * Sends a POST to the "chat_messages" endpoint on the configured server, with a JSON body that the
 * connection manager builds from the channel, page index and time window given at construction.
 * The anonymous RequestParams reads the enclosing fields only when its getters run, so the body
 * reflects their values at that moment. JSON responses go to the connection manager's parseLink
 * and XML responses to its findLink, while HTML yields null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.ChatMessage;
import com.meldelix.wfframework.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageRequest extends ServiceRequest {
  long sinceTime;
  long untilTime;
  String channelId;
  int pageIndex;
  
  public ChatMessageRequest(Context context, String channelId, long sinceTime, long untilTime, ResponseCallback<ChatMessage> callback)
  {
    super(context, callback);
    this.channelId = channelId;
    // The page index starts at 0 and nothing in this class changes it, so every body built here
    // asks for page 0.
    this.pageIndex = 0;
    this.sinceTime = sinceTime;
    this.untilTime = untilTime;
  }
  
  
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "chat_messages", null);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.JSON;
      }
      
      @Override
      public final String getBody() {
        return ServiceLocator.getConnectionManager().buildUrl(channelId, pageIndex, sinceTime, untilTime);
      }

      @Override
      public final String getMethod() {
        return "POST";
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
    return ServiceLocator.getConnectionManager().parseLink(root);
  }

  @Override
  protected final Object parseXml(String str) {
    return ServiceLocator.getConnectionManager().findLink(str);
  }
  
}
