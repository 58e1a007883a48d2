/*
 * Holds a Facebook-backed session and converts it to and from a flat JSON string whose keys come
 * from the base class, so serialize's output can be passed back to the string constructor to
 * rebuild the same fields. getDapiToken packs the user id and access token into a JSON session
 * string for requests, while getDapiUser hands out the zid.
 */
package com.meldelix.core.usersession;

import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserSession extends UserSession {
    private final static String TAG = FacebookUserSession.class.getSimpleName();

    // Other keys can be found in super
    protected static final String OAUTH = "oauth";

    /**
     * Expiry kept as a number; init also copies it into the base class's string field, so 3600
     * becomes "3600".
     */
    long mAccessTokenExpires;

    public FacebookUserSession(final String zid,
                               final String appId,
                               final String userId,
                               final String token,
                               final long expires) {
        super(zid, appId, userId);
        init(token, expires);
    }

    /**
     * Build facebook user from its stored JSON representation
     * @param jsonString - Json representation of facebook user
     */
    FacebookUserSession(final String jsonString) {
        super(jsonString);
        // If a key is missing or has the wrong type, the exception is logged and the fields after
        // the failing read stay unset, but the object is still built.
        try {
            JSONObject json = new JSONObject(jsonString);
            mZid = json.getString(ZID_KEY);
            mAppId = json.getString(APP_ID_KEY);
            mUserId = json.getString(USER_ID_KEY);
            // getLong matches serialize, which writes the expiry as a number rather than as text.
            init(json.getString(TOKEN_KEY), json.getLong(EXPIRES_KEY));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void init(final String token, final long expires) {
        mToken = token;
        mAccessTokenExpires = expires;
        mSnId = SNID.Facebook;
        mExpires = String.valueOf(expires);
    }

    @Override
    String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(ZID_KEY, mZid);
            json.put(APP_ID_KEY, mAppId);
            json.put(USER_ID_KEY, mUserId);
            json.put(TOKEN_KEY, mToken);
            json.put(EXPIRES_KEY, mAccessTokenExpires);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    /**
     * Updates the token and expiration of this object
     * @param token - new dapi token
     * @param expires - new expiration date
     */
    public void update(final String token, final long expires) {
        mToken = token;
        mAccessTokenExpires = expires;
    }

    @Override
    public String getDapiUser() {
        return mZid;
    }

    @Override
    public String getDapiToken() {
        String result = null;
        try {
            // The result is a JSON object holding user_id and access_token; when encoding throws,
            // null is returned, so callers must handle a null token.
            result = DAPIEncoder.encodeFacebookSession(mUserId, mToken);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to encode facebook session");
        }
        return result;
    }
}
