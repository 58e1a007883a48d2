/*
 * Reports an in-app purchase receipt with a POST of JSON to "mtx_transactions", with the
 * doRequest() value as game_type. getBody parses receiptData, takes the first entry of its
 * "orders" array and builds an "mtx_transaction" object from that order's id, product and purchase
 * time, adding the raw receipt and signature. Any JSON response maps to Boolean.TRUE.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.DateUtils;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReceiptRequest extends ServiceRequest {
  /**
   * getName gives the fully qualified class name, which is used as the log tag.
   */
  final String logTag = TransactionReceiptRequest.class.getName();
  
  final String receiptData;
  final String receiptSignature;
  
  /**
   * This order id is compared in getBody, and matching ids get the purchase time appended.
   */
  private final String testTransactionId = "transactionId.android.test.purchased";
  
  public TransactionReceiptRequest(Context context, String receiptData, String receiptSignature, ResponseCallback<Boolean> callback)
  {
    super(context, callback);
    this.receiptData = receiptData;
    this.receiptSignature = receiptSignature;
  }
  
  @Override
  protected final RequestParams createParams() {
    return new RequestParams(this) {
      
      @Override
      public final String getUrl() {
        String media;
        Map<String, String> queryParams;
        
        media = "mtx_transactions";
        
        queryParams = new HashMap<String, String>();
        queryParams.put("game_type", doRequest());
        
        return buildUrl(ServiceLocator.getReporter().getString("ServerUrl", "http://localhost"), media, queryParams);
      }
      
      @Override
      public final ContentType getContentType() {
        return ContentType.JSON;
      }
      
      @Override
      public final String getBody() {
        // Any JSONException, from unparsable receiptData, a missing "orders" array or a missing
        // field in the first order, is logged as a warning and falls through to the null return.
        try{
          JSONObject purchaseObject = new JSONObject(receiptData);
          final JSONArray orders = purchaseObject.getJSONArray("orders");
          // Only the first order is used, and an empty array falls through to return null.
          if(orders.length() > 0){
            final JSONObject order = orders.getJSONObject(0);
            final String transactionId = order.getString("orderId");
            final String productId = order.getString("productId");
            // The millisecond purchase time is used twice: DateUtils converts it for
            // transaction_date, and it may be appended to the id below.
            final long purchaseTime = order.getLong("purchaseTime");
            final Date purchaseDate = DateUtils.toDate(purchaseTime);
            
            String adjustedTransactionid = transactionId;
            // For the test purchase id, append the purchase time so that each id is unique.
            if(testTransactionId.equals(transactionId)){
              // For example, the test id with purchaseTime 1000 becomes
              // "transactionId.android.test.purchased1000", while any other id is sent unchanged.
              adjustedTransactionid += Long.toString(purchaseTime);
            }
            
            final JSONObject mtx_transaction = new JSONObject();
            mtx_transaction.put("product_identifier", productId);
            // The quantity is fixed at 1 for each receipt.
            mtx_transaction.put("quantity", 1);
            mtx_transaction.put("transaction_identifier", adjustedTransactionid);
            // The same adjusted id fills both transaction_identifier and transaction_receipt.
            mtx_transaction.put("transaction_receipt", adjustedTransactionid);
            mtx_transaction.put("transaction_date", DateUtils.formatDate(purchaseDate));
            mtx_transaction.put("inapp_signed_data", receiptData);
            mtx_transaction.put("inapp_signature", receiptSignature);
            
            // The fields are wrapped as {"mtx_transaction": {...}} before serialization.
            final JSONObject mtxTransaction = new JSONObject();
            mtxTransaction.put("mtx_transaction", mtx_transaction);
            
            return mtxTransaction.toString();
          }
        } catch (JSONException e){
          Log.w(logTag, e.getLocalizedMessage());
        }
        
        // A null body results when the orders array is empty or parsing failed.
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
    // The response content is ignored, so any JSON reply is reported as success.
    return Boolean.TRUE;
  }
  
  @Override
  protected final Object parseXml(String str) {
    // With assertions disabled an XML reply still reports success.
    assert false : "XML not supported by service";
    return Boolean.TRUE;
  }
  
}
