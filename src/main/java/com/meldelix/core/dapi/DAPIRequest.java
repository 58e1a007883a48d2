package com.meldelix.core.dapi;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One DAPI v1.2 call. It is POSTed as the form fields p (the payload DAPIEncoder makes: the calls
 * and the token that signs them) and v (the version). The auth values are kept as params: "ai"
 * app id, "sn" network id, "secret" for app auth, "session" and "user" for user auth.
 */
public class DAPIRequest extends BaseRequest<DAPIResponse> {
    private static final long serialVersionUID = -2771625407853185231L;
    private static final String TAG = DAPIRequest.class.getSimpleName();

    public enum DAPIType {
        APP_AUTH, USER_AUTH, MULTIPART
    }

    protected DAPIType mType;
    private String mMethod;
    private String mArgs;

    /** A call signed with the app id only. */
    public DAPIRequest(String url, String method, String args, String appId,
            ResponseListener<DAPIResponse> listener) {
        super(url, Type.POST, null, listener);
        mMethod = method;
        mArgs = args;
        getParams().put("ai", appId);
        mType = DAPIType.APP_AUTH;
    }

    /** A call signed with the app's secret (app auth). */
    public DAPIRequest(String url, String method, String args, String appId, SNID snid, String secret,
            ResponseListener<DAPIResponse> listener) {
        this(url, method, args, appId, listener);
        getParams().put("sn", snid == null ? null : snid.toString());
        getParams().put("secret", secret);
        mType = DAPIType.APP_AUTH;
    }

    /** A call signed with a user's session token (user auth). */
    public DAPIRequest(String url, String method, String args, String appId, SNID snid, String token,
            String user, ResponseListener<DAPIResponse> listener) {
        this(url, method, args, appId, listener);
        getParams().put("sn", snid == null ? null : snid.toString());
        getParams().put("session", token);
        getParams().put("user", user);
        mType = DAPIType.USER_AUTH;
    }

    /** For requests that encode their own payload. */
    protected DAPIRequest(String url) {
        super(url, Type.POST, null, null);
    }

    public DAPIType getDapiType() {
        return mType;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getArgs() {
        return mArgs;
    }

    /** This request's call, as it goes in a payload's call list. */
    public JSONObject getEncodedCall() throws JSONException {
        return DAPIEncoder.encodeCall(mMethod, mArgs, null);
    }

    /** The payload (field p), or null when it cannot be made. */
    protected String encodePayload() {
        String appId = getParams().get("ai");
        String snid = getParams().get("sn");
        try {
            switch (mType) {
                case USER_AUTH:
                case MULTIPART:
                    return DAPIEncoder.encodePayload(mMethod, mArgs, null, appId, snid,
                            getParams().get("user"), getParams().get("session"));
                case APP_AUTH:
                default:
                    return DAPIEncoder.encodePayload(mMethod, mArgs, null, appId, snid,
                            getParams().get("secret"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error encoding dapi payload", e);
            return null;
        }
    }

    @Override
    public void onPreExecute(HttpRequestBase method) {
        String payload = encodePayload();
        if (payload == null) {
            setError(SocialUtil.STATUS_INVALID_DAPI_CALL, "Could not encode the DAPI call");
            cancel();
            return;
        }
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        fields.add(new BasicNameValuePair(DAPIEncoder.PAYLOAD, payload));
        fields.add(new BasicNameValuePair(DAPIEncoder.VERSION, DAPIEncoder.DAPI_VERSION));
        try {
            ((HttpEntityEnclosingRequestBase) method).setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Transport errors reach onError with whatever of the body parses; an answer reaches onSuccess
     * as a DAPIResponse (whose isSuccess tells whether the DAPI accepted the call), and an answer
     * that is no DAPI JSON reaches onError.
     */
    @Override
    public void onPostExecute() {
        if (!hasListener()) {
            return;
        }
        if (hasErrors()) {
            DAPIResponse data = null;
            try {
                data = new DAPIResponse(readResponse());
            } catch (JSONException e) {
                // no DAPI body with the error
            }
            getListener().onError(getErrorCode(), getErrorMessage(), data);
            return;
        }
        String text = readResponse();
        DAPIResponse response;
        try {
            response = new DAPIResponse(text);
        } catch (JSONException e) {
            Log.d(TAG, "exception in response format: ", e);
            getListener().onError(SocialUtil.STATUS_DAPI_RESPONSE_FORMAT_ERROR, e.toString(), null);
            return;
        }
        Header[] headers = getResponse().getAllHeaders();
        getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), headers, response);
    }

    @Override
    public String toString() {
        return TAG + "[" + mMethod + "]";
    }
}
