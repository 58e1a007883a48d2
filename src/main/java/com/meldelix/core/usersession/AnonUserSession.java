package com.meldelix.core.usersession;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles logic for anonymous sessions. These also contain a password.
 */
public class AnonUserSession extends UserSession {
    private static final String TAG = AnonUserSession.class.getSimpleName();

    // Other keys can be found in super
    protected static final String PASSWORD_KEY = "password";

    String mPassword;
    String mTokenExpires;

    public AnonUserSession(final String zid,
                           final String appId,
                           final String userId,
                           final String password,
                           final String accessToken,
                           final String expires) {
        super(zid, appId, userId);
        init(password, accessToken, expires);
    }

    /**
     * Build anon user from its stored JSON representation
     * @param jsonString - Json representation of anon user
     */
    AnonUserSession(final String jsonString) {
        super(jsonString);
        try {
            JSONObject json = new JSONObject(jsonString);
            mZid = json.getString(ZID_KEY);
            mAppId = json.getString(APP_ID_KEY);
            mUserId = json.getString(USER_ID_KEY);
            init(json.getString(PASSWORD_KEY),
                 json.getString(TOKEN_KEY),
                 json.getString(EXPIRES_KEY));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void init(final String password, final String token, final String expires) {
        mPassword = password;
        mToken = token;
        mTokenExpires = expires;
        mSnId = SNID.Anonymous;
        mExpires = expires;
    }

    @Override
    String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put(ZID_KEY, mZid);
            json.put(APP_ID_KEY, mAppId);
            json.put(USER_ID_KEY, mUserId);
            json.put(PASSWORD_KEY, mPassword);
            json.put(TOKEN_KEY, mToken);
            json.put(EXPIRES_KEY, mTokenExpires);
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
    public void update(final String token, final String expires) {
        mToken = token;
        mTokenExpires = expires;
    }

    /**
     * For anonymous users the password is not needed; this just returns the zid.
     */
    @Override
    public String getDapiUser() {
        return mZid;
    }

    @Override
    public String getDapiToken() {
        return mToken;
    }
}
