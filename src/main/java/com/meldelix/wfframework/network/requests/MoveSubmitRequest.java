/*
 * Submits a game move with a POST to "moves", putting moveParams in the query and a JSON body
 * built by the connection manager's formatReport from the ten move fields. A JSON response's
 * "move" object goes to parseItemList and an XML response to findCollection. errorForStatus turns
 * HTTP 412 into InvalidMove and leaves every other status to the base mapping.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.request.ErrorCode;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoveSubmitRequest extends ServiceRequest {
  int gameId;
  int moveType;
  int moveX;
  int moveY;
  int moveValue;
  String moveData;
  long moveTimestamp;
  int moveRound;
  int moveFlags;
  int moveExtra;
  /**
   * After construction this map is never null and always holds "platform" set to "android".
   */
  Map<String, String> moveParams;
  
  public MoveSubmitRequest(Context context, int gameId, int moveType, int moveX, int moveY, int moveValue, 
      String moveData, long moveTimestamp, int moveRound, int moveFlags, int moveExtra, Map<String, String> moveParams, ResponseCallback<Move> callback)
  {
    super(context, callback);
    this.gameId = gameId;
    this.moveType = moveType;
    this.moveX = moveX;
    this.moveY = moveY;
    this.moveValue = moveValue;
    this.moveData = moveData;
    this.moveTimestamp = moveTimestamp;
    this.moveRound = moveRound;
    this.moveFlags = moveFlags;
    this.moveExtra = moveExtra;
    this.moveParams = moveParams;
    // A null map is replaced with a fresh one so that the put below cannot throw.
    if (this.moveParams == null)
      this.moveParams = new HashMap<String, String>();
    // When the caller passes a map, this writes into that same map, so the caller sees "platform"
    // added and any existing "platform" value replaced by "android".
    this.moveParams.put("platform", "android");
  }
  
  
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        // moveParams travel as URL query parameters, while the move fields themselves go in the
        // body.
        return buildUrl(com.meldelix.toybox.ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), "moves", moveParams);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.JSON;
      }
      
      @Override
      public final String getBody() {
        return ServiceLocator.getConnectionManager().formatReport(gameId,
            moveType, moveX, moveY, moveValue, moveData,
            moveTimestamp, moveRound, moveFlags, moveExtra);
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
    // getJSONObject throws JSONException when "move" is missing or is not an object, and the
    // throws clause passes that on.
    return ServiceLocator.getConnectionManager().parseItemList(root.getJSONObject("move"));
  }

  @Override
  protected final Object parseXml(String str) {
    return ServiceLocator.getConnectionManager().findCollection(str);
  }
  
  @Override
  protected final ErrorCode errorForStatus(int status) {
    // For example, status 412 gives InvalidMove, while 500 goes to super.errorForStatus unchanged.
    if (status == 412) 
      return ErrorCode.InvalidMove;
    return super.errorForStatus(status);
  }
  
}
