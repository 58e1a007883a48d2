package com.meldelix.core.dapi;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.DAPIEncoder1;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * One DAPI v1.1 call, POSTed as the form fields p (the payload of DAPIEncoder1: app "a", args
 * "al", method "id", app id "ai", network "sn" and, for user auth, session "us" and user "u"),
 * s (its signature) and v (the version). The auth values are kept as params under the same keys
 * as DAPIRequest's: "ai", "sn", "secret", "session", "user".
 */
public class DAPIRequest1 extends BaseRequest<DAPIResponse1> {
    private static final long serialVersionUID = 4046113307158712402L;
    private static final String TAG = DAPIRequest1.class.getSimpleName();

    public enum DAPIType {
        APP_AUTH, USER_AUTH, MULTIPART
    }

    protected DAPIType mType;
    private final String mMethod;
    private final String mArgs;

    /** A call signed with the app's secret (app auth). */
    public DAPIRequest1(String url, String method, String args, String appId, SNID snid, String secret,
            ResponseListener<DAPIResponse1> listener) {
        super(url, Type.POST, null, listener);
        mMethod = method;
        mArgs = args;
        getParams().put("ai", appId);
        getParams().put("sn", snid == null ? null : snid.toString());
        getParams().put("secret", secret);
        mType = DAPIType.APP_AUTH;
    }

    /** A call signed with a user's session token (user auth). */
    public DAPIRequest1(String url, String method, String args, String appId, SNID snid, String token,
            String user, ResponseListener<DAPIResponse1> listener) {
        super(url, Type.POST, null, listener);
        mMethod = method;
        mArgs = args;
        getParams().put("ai", appId);
        getParams().put("sn", snid == null ? null : snid.toString());
        getParams().put("session", token);
        getParams().put("user", user);
        mType = DAPIType.USER_AUTH;
    }

    public DAPIType getDapiType() {
        return mType;
    }

    public String getMethod() {
        return mMethod;
    }

    /** The payload (field p). */
    protected String encodePayload() {
        String appId = getParams().get("ai");
        String snid = getParams().get("sn");
        if (mType == DAPIType.APP_AUTH) {
            return DAPIEncoder1.encodePayload(appId, mArgs, mMethod, appId, snid);
        }
        return DAPIEncoder1.encodePayload(appId, mArgs, mMethod, appId, snid,
                getParams().get("session"), getParams().get("user"));
    }

    /** The signature (field s). */
    protected String encodeSignature() {
        String appId = getParams().get("ai");
        String snid = getParams().get("sn");
        if (mType == DAPIType.APP_AUTH) {
            return DAPIEncoder1.encodeSignature(appId, mArgs, mMethod, appId, snid, getParams().get("secret"));
        }
        return DAPIEncoder1.encodeSignature(appId, mArgs, mMethod, appId, snid);
    }

    @Override
    public void onPreExecute(HttpRequestBase method) {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        fields.add(new BasicNameValuePair("p", encodePayload()));
        fields.add(new BasicNameValuePair("s", encodeSignature()));
        fields.add(new BasicNameValuePair("v", DAPIEncoder1.DAPI_VERSION));
        try {
            ((HttpEntityEnclosingRequestBase) method).setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Transport errors reach onError with whatever of the body parses; an answer reaches onSuccess
     * as a DAPIResponse1, and an answer that is no DAPI JSON reaches onError.
     */
    @Override
    public void onPostExecute() {
        if (!hasListener()) {
            return;
        }
        if (hasErrors()) {
            DAPIResponse1 data = null;
            try {
                data = new DAPIResponse1(readResponse());
            } catch (JSONException e) {
                // no DAPI body with the error
            }
            getListener().onError(getErrorCode(), getErrorMessage(), data);
            return;
        }
        DAPIResponse1 response;
        try {
            response = new DAPIResponse1(readResponse());
        } catch (JSONException e) {
            Log.d(TAG, "exception in response format: ", e);
            getListener().onError(SocialUtil.STATUS_DAPI_RESPONSE_FORMAT_ERROR, e.toString(), null);
            return;
        }
        getListener().onSuccess(getResponse().getStatusLine().getStatusCode(),
                getResponse().getAllHeaders(), response);
    }

    /** The payload, as DAPIEncoder1.encodeMultiCall lists it. */
    @Override
    public String toString() {
        return encodePayload();
    }
}
