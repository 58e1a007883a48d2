/*
 * POSTs to "inventory_items/use" with the game id and product identifier as query parameters and
 * no body. Any JSON or XML response counts as success, because both parsers return Boolean.TRUE
 * without reading the response; HTML yields null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class InventoryUseRequest extends ServiceRequest {
  final String productIdentifier;
  final long gameId;
  public InventoryUseRequest(Context context, String productIdentifier, long gameId, ResponseCallback<Boolean> callback)
  {
    super(context, callback);
    this.productIdentifier = productIdentifier;
    this.gameId = gameId;
  }
  
  
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        String media;
        Map<String, String> queryParams;
        
        media = "inventory_items/use";
        
        queryParams = new HashMap<String, String>();
        // Long.toString gives the plain decimal form, so 42 becomes "42" and -1 becomes "-1".
        queryParams.put("game_id", Long.toString(gameId));
        queryParams.put("product_identifier", productIdentifier);
        
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), media, queryParams);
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
  protected final Object parseJsonObject(JSONObject root) {
    // The root object is ignored; reaching this parser is itself the success signal for the
    // Boolean callback.
    return Boolean.TRUE;
  }

  @Override
  protected final Object parseXml(String str) {
    // XML content is likewise ignored and treated as success.
    return Boolean.TRUE;
  }
  
}
