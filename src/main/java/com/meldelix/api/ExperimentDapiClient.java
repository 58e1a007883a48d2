package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.util.SocialUtil.SNID;

/**
 * The DAPI client behind Experiment. Normally it signs calls from the stored user session of its
 * network id. In legacy mode it uses the app name, token and secret given to Experiment's
 * deprecated init instead: app auth with the app name and secret, or user auth with the token and
 * the legacy user.
 */
class ExperimentDapiClient extends DAPIClient {

    private final Experiment mExperiment;

    private boolean mIsLegacy;
    private boolean mIsLegacyAppAuth;
    private String mLegacyAppName;
    private SNID mLegacySnid;
    private String mLegacyUserToken;
    private String mLegacyUserSecret;
    private String mLegacyZid;
    private String mLegacyUser;

    ExperimentDapiClient(Experiment experiment, Context appContext, SNID snid) {
        super(appContext, snid);
        mExperiment = experiment;
    }

    ExperimentDapiClient(Experiment experiment, Context appContext, String appName, SNID snid,
            String userToken, String userSecret) {
        super(appContext, snid);
        mExperiment = experiment;
        setLegacyElements(appName, snid, userToken, userSecret, null, null);
        setIsLegacy(true);
        setIsLegacyAppAuth(true);
    }

    void setIsLegacy(boolean isLegacy) {
        mIsLegacy = isLegacy;
    }

    void setIsLegacyAppAuth(boolean isLegacyAppAuth) {
        mIsLegacyAppAuth = isLegacyAppAuth;
    }

    /**
     * The legacy credentials; zid and user name the player for legacy user auth.
     */
    void setLegacyElements(String appName, SNID snid, String userToken, String userSecret,
            String zid, String user) {
        mLegacyAppName = appName;
        mLegacySnid = snid;
        mLegacyUserToken = userToken;
        mLegacyUserSecret = userSecret;
        mLegacyZid = zid;
        mLegacyUser = user;
    }

    /**
     * The player's zid: the legacy one in legacy mode, else the session's (null without one).
     */
    String getZid() {
        if (mIsLegacy) {
            return mLegacyZid;
        }
        UserSession session = getUserSession();
        return session != null ? session.mZid : null;
    }

    @Override
    public void call(String klass, String method, ResponseListener<DAPIResponse> callback) {
        if (!mIsLegacy) {
            super.call(klass, method, callback);
        } else if (mIsLegacyAppAuth) {
            addRequestToQueue(new DAPIRequest(getUrl(), klass, method, mLegacyAppName, mLegacySnid,
                    mLegacyUserSecret, callback));
        } else {
            addRequestToQueue(new DAPIRequest(getUrl(), klass, method, mLegacyAppName, mLegacySnid,
                    mLegacyUserToken, mLegacyUser, callback));
        }
    }
}
