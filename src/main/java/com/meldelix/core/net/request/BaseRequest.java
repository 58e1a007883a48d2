package com.meldelix.core.net.request;

import com.meldelix.core.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP request run by ConnectionManager: it is built here (url, method, form parameters,
 * headers), onPreExecute may change the outgoing request, and onPostExecute, on the main thread,
 * reads the response or the error and tells the listener.
 */
public abstract class BaseRequest<T> implements Serializable {
    private static final long serialVersionUID = 5153307407958384853L;
    private static final String TAG = BaseRequest.class.getSimpleName();

    public enum Type {
        GET, POST, PUT, DELETE
    }

    private final String mUrl;
    private final Type mType;
    private final HashMap<String, String> mParams;
    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<String, String>();
    private final String mTrackingId = UUID.randomUUID().toString();
    private transient ResponseListener<T> mListener;
    private transient HttpResponse mResponse;
    private transient String mResponseText;
    private int mErrorCode;
    private String mErrorMessage;
    private boolean mHasErrors;
    private volatile boolean mCancelled;

    /**
     * @param params form parameters (POST, PUT) or query parameters (GET, DELETE); may be null
     */
    public BaseRequest(String url, Type type, Map<String, String> params, ResponseListener<T> listener) {
        mUrl = url;
        mType = type;
        mParams = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Type getType() {
        return mType;
    }

    /** The parameters; changes made to the map are sent. */
    public Map<String, String> getParams() {
        return mParams;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /** The id the request is kept under by ConnectionManager until it is done. */
    public String getTrackingId() {
        return mTrackingId;
    }

    public boolean hasListener() {
        return mListener != null;
    }

    public ResponseListener<T> getListener() {
        return mListener;
    }

    public void setListener(ResponseListener<T> listener) {
        mListener = listener;
    }

    public boolean hasErrors() {
        return mHasErrors;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setError(int errorCode, String errorMessage) {
        mHasErrors = true;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    /** A cancelled request is not sent; onPostExecute still runs and reports its error. */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** The response, with its body kept in memory; null when none arrived. */
    public HttpResponse getResponse() {
        return mResponse;
    }

    public void setResponse(HttpResponse response) {
        mResponse = response;
        mResponseText = null;
    }

    /** The response body as text (UTF-8 unless the response names another charset), or null. */
    public String readResponse() {
        if (mResponseText == null && mResponse != null) {
            HttpEntity entity = mResponse.getEntity();
            if (entity != null) {
                try {
                    mResponseText = EntityUtils.toString(entity, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, "cannot read response: " + e);
                }
            }
        }
        return mResponseText;
    }

    /**
     * Called on the network thread right before the request is sent. This one puts the
     * parameters in a form body for POST and PUT; subclasses that send another body override it.
     */
    public void onPreExecute(HttpRequestBase method) {
        if (method instanceof HttpEntityEnclosingRequestBase && !mParams.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            try {
                ((HttpEntityEnclosingRequestBase) method).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /** Called on the main thread once the request is done (or failed, or was cancelled). */
    public abstract void onPostExecute();
}
