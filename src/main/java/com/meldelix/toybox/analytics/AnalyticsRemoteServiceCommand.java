/*
 * Sends one batch of queued analytics events to the stats server as an HTTP POST, packaged as a
 * runnable HttpTask. The owning manager builds it with the server URL, the batch map and an
 * optional interceptor. createParams supplies the method, URL, JSON body and content types,
 * onRequestBuilt adds app and device headers, and onFinished logs any failure. The response
 * content is not used, so the parse hooks return null and the handle hooks do nothing.
 */
package com.meldelix.toybox.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.utils.HttpTask;
import com.meldelix.toybox.utils.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a batch of analytics events as JSON to the stats server.
 */
public final class AnalyticsRemoteServiceCommand extends HttpTask {

  /**
   * Serialised whole as the request body; DefaultAnalyticsManager passes a map with a single
   * stats_batch key.
   */
  Map<String, List<Map<String, String>>> batches;

  String baseUrl;

  private RequestInterceptor interceptor;

  protected AnalyticsRemoteServiceCommand(final Context context, final String targetUrl,
                                          final Map<String, List<Map<String, String>>> batches, final RequestInterceptor interceptor) {
    super(context);
    this.batches = batches;
    this.baseUrl = targetUrl;
    this.interceptor = interceptor;
  }

  @Override
  protected void onRequestBuilt(final HttpRequest request) {
    // identify the app and the device to the stats server
    request
        .setHeader(
            "User-Agent",
            ServiceLocator.getReporter().getSoftwareCode()
                + "Android/" + ServiceLocator.getReporter().getVersionName());
    // Spaces in the OS release and device model are replaced by %20 so these header values contain
    // none.
    request.setHeader("Device-OS", Build.VERSION.RELEASE.replace(" ", "%20"));
    request.setHeader("Device-Id",
        FileUtils2.getDeviceId3(context, true));
    request.setHeader("Device-Model",
        Build.MODEL.replace(" ", "%20"));
    // Reports "AndroidHD" only on tablets.
    request.setHeader("Device-Platform", ServiceLocator.isTablet()
        ? "AndroidHD" : "Android");
    request.setHeader("X-Product", ServiceLocator.getReporter()
        .getSoftwareCode() + "/" + ServiceLocator.getReporter()
        .getVersionName());
    request.setHeader("Cache-Control", "no-cache");
    request.setHeader("Pragma", "no-cache");
    // Runs after the built-in headers, so it can add to or replace them; null means no extra
    // decoration.
    if (interceptor != null) {
      interceptor.decorate(request);
    }
  }

  /**
   * Joins with exactly one slash and no trimming: base and stats/batch give base/stats/batch,
   * while a base already ending in a slash gives a double slash.
   */
  protected static String joinUrl(final String baseUrl, final String pathElement) {

    final StringBuilder queryUrl = new StringBuilder(baseUrl);
    queryUrl.append("/").append(pathElement);
    return queryUrl.toString();
  }

  @Override
  public void onStart() {
  }

  @Override
  protected Object parseJsonObject(JSONObject obj) {
    return null;
  }

  @Override
  protected Object parseJsonArray(JSONArray arr) {
    return null;
  }

  @Override
  protected void handleJsonError(JSONObject obj) {
  }

  @Override
  protected void handleJsonArrayError() {
  }

  @Override
  protected Object parseHtml(String html) {
    return null;
  }

  @Override
  protected Object parseXml(String xml) {
    return null;
  }

  @Override
  protected void handleXml(String xml) {
  }

  @Override
  public void onFinished() {

    // Only a nonzero errorCode is logged; nothing is retried and the events of a failed batch are
    // not put back in the queue.
    if (this.errorCode != 0) {
      Log.e("AnalyticsRemoteServiceCommand",
          "Error posting the analytics to the server: " + errorMessage);
    }
  }

  @Override
  public void onCleanup() {
  }

  @Override
  protected void onResponseReceived(HttpResponse resp) {
  }

  @Override
  protected RequestParams createParams() {
    return new RequestParams(this) {
      @Override
      public String getMethod() {
        return "POST";
      }

      @Override
      public String getUrl() {
        return joinUrl(baseUrl, "stats/batch");
      }

      @Override
      public ContentType getContentType() {
        return ContentType.JSON;
      }

      @Override
      public String getBody() {
        // Built when the body is requested, from the map this command holds.
        return new JSONObject(batches).toString();
      }

      @Override
      public ContentType getResponseType() {
        return ContentType.JSON;
      }
    };
  }
}
