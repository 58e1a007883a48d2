/*
 * Uploads log lines with a POST to "logs": the lines are joined with commas, passed through the
 * connection manager's readText and sent as XML. Every parser returns null, so the Void callback
 * never receives data.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class LogUploadRequest extends ServiceRequest {
  /**
   * The list is stored as given and joined only when getBody runs, so changes the caller makes to
   * it before the body is built appear in the upload.
   */
  List<String> logLines;
  
  public LogUploadRequest(Context context, List<String> logLines, ResponseCallback<Void> callback)
  {
    super(context, callback);
    this.logLines = logLines;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "logs", null);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.XML;
      }
      
      @Override
      public final String getBody() {
        return com.meldelix.wfframework.ServiceLocator.getConnectionManager().readText(joinStrings(logLines, ","));
      }

      @Override
      public final String getMethod() {
        return "POST";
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
    // With assertions enabled a JSON response raises AssertionError; with them disabled it yields
    // null.
    assert false : "JSON not supported by service";
    return null;
  }

  @Override
  protected final Object parseXml(String str) {
    return null;
  }
  
}
