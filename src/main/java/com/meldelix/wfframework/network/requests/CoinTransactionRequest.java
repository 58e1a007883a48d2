/*
 * POSTs to "coin_transactions" with no body, sending the doRequest() value and the package
 * identifier as query parameters instead. A JSON response becomes the callback's result through
 * the connection manager's parseSettings, while HTML and XML responses yield null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.PromoLayout;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CoinTransactionRequest extends ServiceRequest {
  final String packageIdentifier;
  
  public CoinTransactionRequest(Context context, String packageIdentifier, ResponseCallback<PromoLayout> callback)
  {
    super(context, callback);
    this.packageIdentifier = packageIdentifier;
  }
  
  
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        String media;
        Map<String, String> queryParams;
        
        media = "coin_transactions";
        
        // The query map is rebuilt on every getUrl call, so doRequest() and packageIdentifier are
        // read at the time the URL is built rather than at construction.
        queryParams = new HashMap<String, String>();
        queryParams.put("game_type", doRequest());
        queryParams.put("package_identifier", packageIdentifier);
        
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), media, queryParams);
      }
      
      @Override
      public final ContentType getContentType() {
        // ContentType.None pairs with the null body below, so the POST carries its data only in
        // the URL.
        return ContentType.None;
      }
      
      @Override
      public final String getBody() {
        return null;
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
    // The JSONException from parsing is declared here and left for the caller to handle.
    return com.meldelix.wfframework.ServiceLocator.getConnectionManager().parseSettings(root);
  }

  @Override
  protected final Object parseXml(String str) {
    return null;
  }
  
}
