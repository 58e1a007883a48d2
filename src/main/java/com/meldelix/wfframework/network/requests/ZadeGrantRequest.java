/*
 * Claims an ad reward with a PUT of JSON to "zade_grant", with the doRequest() value as game_type
 * and the RewardClaim's own JSON string as the body. The same claim is passed to
 * MobileAdManager.redeemReward when a JSON response is parsed, and also when an error reply
 * carries an "error" object. A parsed JSON response reports Boolean.TRUE, while HTML and XML yield
 * null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.sdk.mobileads.model.RewardClaim;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZadeGrantRequest extends ServiceRequest {
  
  /**
   * The same claim object is serialized into the body and later handed to redeemReward.
   */
  final RewardClaim adListener;
  private final String logTag3 = ZadeGrantRequest.class.getSimpleName();
  
  public ZadeGrantRequest(Context context, RewardClaim adListener, ResponseCallback<Boolean> callback)
  {
    super(context, callback);
    
    this.adListener = adListener;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        String media;
        Map<String, String> queryParams;
        
        media = "zade_grant";
        
        queryParams = new HashMap<String, String>();
        queryParams.put("game_type", doRequest());
        
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), media, queryParams);
      }
      
      @Override
      public final ContentType getResponseType() {
        return ContentType.JSON;
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.JSON;
      }
      
      @Override
      public final String getBody() {
        String adPayload = adListener.toJsonString();
        // A null serialization is sent as an empty string rather than a null body.
        if(adPayload == null) {
          adPayload = "";
        }
        return adPayload;
      }

      @Override
      public final String getMethod() {
        return "PUT";
      }
    };
  }

  @Override
  protected final Object parseHtml(String str) {
    return null;
  }

  @Override
  protected final Object parseJsonObject(JSONObject root) {
    // The reward is redeemed before returning TRUE for every JSON response reaching this parser,
    // and the response content is not read.
    MobileAdManager.redeemReward(adListener);
    return Boolean.TRUE;
  }
  
  @Override
  protected final void handleJsonError(JSONObject root) {
    JSONObject error = root.optJSONObject("error");
    // optJSONObject returns null when "error" is missing or is not an object, and in that case
    // nothing is redeemed.
    if(error != null) {
      int code = error.optInt("code");
      String description = error.optString("description");
      // Redeem the reward even when the server reports an error.
      MobileAdManager.redeemReward(adListener);
    }
  }
  
  @Override
  protected final Object parseXml(String str) {
    return null;
  }
  
}
