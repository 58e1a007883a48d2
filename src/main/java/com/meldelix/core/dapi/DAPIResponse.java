package com.meldelix.core.dapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DAPI v1.2 answer:
 * <pre>
 * {"error": null, "calls": [{"n": name, "data": any, "msg": text}, ...]}
 * {"error": {"code": 1003, "message": "core.authException: ..."}, "calls": []}
 * </pre>
 * "error" is the whole request's error; a call that failed has no data and says why in "msg".
 * The data accessors read the first call.
 */
public class DAPIResponse {
    private final String mText;
    private final JSONObject mResponse;

    public DAPIResponse(String response) throws JSONException {
        if (response == null) {
            throw new JSONException("empty DAPI response");
        }
        mText = response;
        mResponse = new JSONObject(response);
    }

    /** True when the request as a whole did not fail. */
    public boolean isSuccess() {
        return mResponse.isNull("error");
    }

    /** The request's error ({"message": ...}), or null. */
    public JSONObject getError() {
        if (mResponse.isNull("error")) {
            return null;
        }
        JSONObject error = mResponse.optJSONObject("error");
        if (error == null) {
            error = new JSONObject();
            try {
                error.put("message", mResponse.opt("error").toString());
            } catch (JSONException e) {
                // a plain string always goes in
            }
        }
        return error;
    }

    public JSONArray getCalls() {
        return mResponse.optJSONArray("calls");
    }

    /** The whole answer. */
    public JSONObject getResponse() {
        return mResponse;
    }

    private JSONObject firstCall() {
        JSONArray calls = getCalls();
        return calls != null && calls.length() > 0 ? calls.optJSONObject(0) : null;
    }

    /** The first call's data as text (JSON text for objects and arrays), or null. */
    public String getData() {
        JSONObject call = firstCall();
        if (call == null || call.isNull("data")) {
            return null;
        }
        return call.opt("data").toString();
    }

    public JSONObject getDataJSONObject() throws JSONException {
        String data = getData();
        if (data == null) {
            throw new JSONException("DAPI response has no data");
        }
        return new JSONObject(data);
    }

    /** The request's error message, else the first call's "msg", or null. */
    public String getMsg() {
        JSONObject error = getError();
        if (error != null) {
            return error.optString("message", null);
        }
        JSONObject call = firstCall();
        return call == null || call.isNull("msg") ? null : call.optString("msg");
    }

    @Override
    public String toString() {
        return mText;
    }
}
