package com.meldelix.core.usersession;

import android.text.TextUtils;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

/**
 * Base abstract class that represents a user session
 */
public abstract class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();

    // These are common across Facebook and Anon (as of now)
    protected static final String TOKEN_KEY = "access_token";
    protected static final String EXPIRES_KEY = "expires";
    protected static final String USER_ID_KEY = "user_id";
    protected static final String ZID_KEY = "zid";
    protected static final String APP_ID_KEY = "app_id";

    protected static String sDapiUrl = "http://api.service.example/";

    public SNID mSnId;
    public String mZid;
    public String mUserId;
    public String mAppId;
    public String mToken;
    public String mExpires;

    UserSession(final String jsonString) { }
    UserSession(final String zid, final String appId, final String userId) {
        if (TextUtils.isEmpty(zid) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
            Log.e(TAG, "Some params were empty");
        }
        mZid = zid;
        mAppId = appId;
        mUserId = userId;
    }

    /**
     * Get the user for DAPI calls
     * @return - User to be used for a DAPI call
     */
    public abstract String getDapiUser();

    /**
     * Get the token for DAPI calls
     * @return - Token to be used for a DAPI call
     */
    public abstract String getDapiToken();

    abstract String serialize();
}
