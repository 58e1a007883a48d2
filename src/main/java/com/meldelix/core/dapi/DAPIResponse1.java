package com.meldelix.core.dapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DAPI v1.1 answer, one call per request: {"error": null, "data": any, "msg": text}, or
 * {"error": {"code": 1003, "message": "..."}} when the call failed.
 */
public class DAPIResponse1 {
    private final String mText;
    private final JSONObject mResponse;

    public DAPIResponse1(String response) throws JSONException {
        if (response == null) {
            throw new JSONException("empty DAPI response");
        }
        mText = response;
        mResponse = new JSONObject(response);
    }

    public boolean isSuccess() {
        return mResponse.isNull("error");
    }

    /** The error ({"message": ...}), or null. */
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

    public JSONObject getResponse() {
        return mResponse;
    }

    /** The data as text (JSON text for objects and arrays), or null. */
    public String getDataString() {
        return mResponse.isNull("data") ? null : mResponse.opt("data").toString();
    }

    public String getData() {
        return getDataString();
    }

    public JSONObject getDataJSONObject() throws JSONException {
        String data = getDataString();
        if (data == null) {
            throw new JSONException("DAPI response has no data");
        }
        return new JSONObject(data);
    }

    public JSONArray getDataJSONArray() throws JSONException {
        String data = getDataString();
        if (data == null) {
            throw new JSONException("DAPI response has no data");
        }
        return new JSONArray(data);
    }

    /** The error message, else "msg", or null. */
    public String getMsg() {
        JSONObject error = getError();
        if (error != null) {
            return error.optString("message", null);
        }
        return mResponse.isNull("msg") ? null : mResponse.optString("msg");
    }

    @Override
    public String toString() {
        return mText;
    }
}
