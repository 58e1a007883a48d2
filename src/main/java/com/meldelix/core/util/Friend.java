/*
 * Holds one friend's identifiers, display name and an optional JSON parameter map, built either
 * from separate values or from a JSON object. toString serialises the object back to JSON text
 * under the same keys. hasPicture and hasTimeStamp check for non-empty values under fixed keys
 * inside the parameter map, not at the top level.
 */
package com.meldelix.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
    public static final String KEY_PICUTRE_URL = "pictureUrl";
    public static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_ZID = "zid";
    private static final String KEY_SNUID = "snUid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMS = "params";
    private static final String TAG = "Friend";

    public String mZid = null;
    public String mSNUID;
    public String mName;
    public JSONObject mParams = null;

    public Friend(String zid) {
        this.mZid = zid;
    }

    public Friend(String zid, String snSource) {
        this.mZid = zid;
        this.mSNUID = snSource;
    }

    public Friend(String zid, String snSource, String name, JSONObject params) {
        this.mZid = zid;
        this.mSNUID = snSource;
        this.mName = name;
        this.mParams = params;
    }

    /**
     * optString yields an empty string for a missing key, so these fields become "" rather than
     * null; optJSONObject gives null when params is absent or not an object. friend itself must
     * not be null.
     */
    public Friend(JSONObject friend) {
        this.mZid = friend.optString(KEY_ZID);
        this.mSNUID = friend.optString(KEY_SNUID);
        this.mName = friend.optString(KEY_NAME);
        this.mParams= friend.optJSONObject(KEY_PARAMS);
    }

    public boolean hasPicture() {
        return hasParameter(KEY_PICUTRE_URL);
    }

    public boolean hasTimeStamp() {
        return hasParameter(KEY_TIMESTAMP);
    }

    public boolean hasParameter(String key) {
        boolean hasParameter = false;
        try {
            // getString throws JSONException when the key is absent; that is caught and logged, so
            // a missing parameter returns false, as does an empty one.
            if (mParams != null && !TextUtils.isEmpty(mParams.getString(key))) {
                hasParameter = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return hasParameter;
    }

    @Override
    public String toString() {
        // Null or empty fields are left out, so new Friend("42") produces {"zid":"42"}. If a put
        // throws, the error is logged and null is returned.
        String friend = null;
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(mZid)) {
                obj.put(KEY_ZID, mZid);
            }

            if (!TextUtils.isEmpty(mSNUID)) {
                obj.put(KEY_SNUID, mSNUID);
            }

            if (!TextUtils.isEmpty(mName)) {
                obj.put(KEY_NAME, mName);
            }

            if (mParams != null) {
                obj.put(KEY_PARAMS, mParams);
            }

            friend = obj.toString();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return friend;
    }
}
