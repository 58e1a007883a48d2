/*
 * Updates a user profile with a form-encoded PUT to "users/<userId>", with a body the connection
 * manager's buildQuery builds from name, email, locale, avatar and two boolean flags. The response
 * is declared as XML, and every parser returns null, which matches the Void callback.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import org.json.JSONObject;

public class UserUpdateRequest extends ServiceRequest {
  /**
   * The path uses this explicit id rather than the inherited user, so 15 gives "users/15".
   */
  long userId;
  String userName;
  String userEmail;
  String userLocale;
  String userAvatar;
  boolean userOptIn;
  boolean userNotify;
  
  public UserUpdateRequest(Context context, long userId, String userName, String userEmail,
      String userLocale, String userAvatar, boolean userOptIn, boolean userNotify, ResponseCallback<Void> callback)
  {
    super(context, callback);
    this.userId = userId;
    this.userName = userName;
    this.userEmail = userEmail;
    this.userLocale = userLocale;
    this.userAvatar = userAvatar;
    this.userOptIn = userOptIn;
    this.userNotify = userNotify;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "users/"+userId, null);
      }
      
      @Override
      public final ContentType getContentType() {
        // FormEncoded declares the body as built by buildQuery, not JSON.
        return ContentType.FormEncoded;
      }
      
      @Override
      public final String getBody() {
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().buildQuery(userName, userEmail, userLocale, userAvatar, userOptIn, userNotify);
      }

      @Override
      public final String getMethod() {
        return "PUT";
      }

      @Override
      public final ContentType getResponseType() {
        return ContentType.XML;
      }
    };
  }
  
  @Override
  protected final Object parseHtml(String str) {
    return null;
  }

  @Override
  protected final Object parseJsonObject(JSONObject root) {
    // With assertions enabled a JSON reply raises AssertionError, otherwise it yields null.
    assert false : "JSON not supported by service";
    return null;
  }

  @Override
  protected final Object parseXml(String str) {
    // The XML reply is not read.
    return null;
  }
  
}
