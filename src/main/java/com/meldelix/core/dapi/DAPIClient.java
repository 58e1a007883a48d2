package com.meldelix.core.dapi;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest.DAPIType;
import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.List;

/**
 * DAPIClient.java
 *
 * Manages dapi requests and the user session, batching requests where possible
 * and refreshing user auth tokens on queued requests.
 */
public abstract class DAPIClient extends BaseClient {
    private static final String LOG_TAG = DAPIClient.class.getSimpleName();
    /**
     * Host used when no URL is given.
     */
    private static final String DEFAULT_DAPI_HOST = "https://api.service.example/";

//-----------------------------------------------------------------------------
// Member Variables

    private boolean mBatchingEnabled = true;
    private String mUrl = DEFAULT_DAPI_HOST;
    private final UserSessionManager mUserManager;
    private SNID mSnid;

    // Listener set on every queued DAPI request and on the batched requests.
    private ResponseListener<DAPIResponse> mNonImmediateResponseListener;

    // App id and secret used for app auth requests
    private String mAppId;
    private String mAppSecret;

//-----------------------------------------------------------------------------
// Member Functions

    public DAPIClient(Context appContext) {
        // This constructor leaves mSnid null, so call() builds requests carrying only the app id
        // until setSocialNetworkId is used.
        super(appContext);
        mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
    }

    public DAPIClient(Context appContext, SNID sNetworkId) {
        this(appContext, DEFAULT_DAPI_HOST, sNetworkId);
    }

    public DAPIClient(Context appContext, String url, SNID sNetworkId) {
        super(appContext);
        mUrl = url;
        mSnid = sNetworkId;
        mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
    }

    public void call(String klass, String method, ResponseListener<DAPIResponse> callback) {
        call(klass, method, false, callback);
    }

    /**
     * Auth choice: with no network id the request carries only the app id. It uses app auth with
     * mAppId and mAppSecret when forced or when the session lacks a user or token. Otherwise it
     * uses user auth with the session's own app id, token and user.
     */
    public void call(String klass, String method, boolean forceAppAuth, ResponseListener<DAPIResponse> callback) {
        DAPIRequest request;
        if (mSnid == null) {
            request = new DAPIRequest(mUrl, klass, method, mAppId, callback);
        } else {
            final UserSession session = mUserManager.getSession(mSnid);

            if (forceAppAuth || session == null || TextUtils.isEmpty(session.getDapiUser()) ||
                TextUtils.isEmpty(session.getDapiToken())) {
                request = new DAPIRequest(mUrl, klass, method, mAppId, mSnid, mAppSecret, callback);
                // Logs only whether the secret is null, never its value.
                Log.i(LOG_TAG, "creating DAPI app auth request (secret == null) => " +
                        (mAppSecret == null ? "true" : "false"));
            } else {
                request = new DAPIRequest(mUrl, klass, method, session.mAppId, mSnid,
                        session.getDapiToken(), session.getDapiUser(), callback);
                Log.i(LOG_TAG, "creating DAPI user auth request");
            }
        }

        addRequestToQueue(request);
    }

    /**
     * Queues only when the session has both a user and a token. Otherwise it logs, nothing is
     * queued, and the callback is never invoked.
     */
    public void call(String klass, String method, String friendSessionKey, String friendDapiToken,
            ResponseListener<DAPIResponse> callback) {
        final UserSession session = mUserManager.getSession(mSnid);

        if (session != null && !TextUtils.isEmpty(session.getDapiUser()) &&
            !TextUtils.isEmpty(session.getDapiToken())) {
            DAPIRequest request = new DAPIRequest(
                    mUrl,
                    klass,
                    method,
                    session.mAppId,
                    mSnid,
                    session.getDapiToken(),
                    session.getDapiUser(),
                    callback);
            addRequestToQueue(request);
        } else {
            Log.e(LOG_TAG,
                    "User session is null, or user auth disabled, cannot make multi-part DAPI client call");
        }
    }

    /**
     * Same as call with no callback. Responses then reach only the non-immediate listener, if one
     * is set.
     */
    public void queue(String klass, String method, boolean forceAppAuth) {
        call(klass, method, forceAppAuth, null);
    }

    public void queue(String klass, String method) {
        call(klass, method, null);
    }

    public void setAppSecret(String secret) {
        mAppSecret = secret;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setSocialNetworkId(SNID sNetworkId) {
        mSnid = sNetworkId;
    }

    public void enableBatching(boolean state) {
        mBatchingEnabled = state;
    }

    /**
     * Null when no network id is set.
     */
    public UserSession getUserSession() {
        if (mSnid != null) {
            return mUserManager.getSession(mSnid);
        } else {
            return null;
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * At dispatch this listener replaces the listener of every queued DAPI request and becomes the
     * listener of every batch. Callbacks passed to call() do not survive once it is set.
     */
    public void setNonImmediateResponseListener(ResponseListener<DAPIResponse> listener) {
        mNonImmediateResponseListener = listener;
    }

    /**
     * Called right before requests are added to the queue. This implementation will
     * check for improper auth in requests, and if it finds one will attempt to fix it
     * if they are sent through an authenticated Dapi Client. With batching enabled and
     * more than one request, the requests are grouped into batched requests.
     */
    @Override
    public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
        // The result list is used only in batching mode. Otherwise the input list is returned with
        // its requests changed in place.
        final List<BaseRequest<?>> reqProcessed = new ArrayList<BaseRequest<?>>();
        if (requests != null) {
            BatchedDAPIRequest batchedNoneRequest = null;
            BatchedDAPIRequest facebookBatchedRequest = null;
            BatchedDAPIRequest appBatchedRequest = null;
            DAPIRequest dapiRequest;
            for (BaseRequest<?> request : requests) {
                if (request instanceof DAPIRequest) {
                    dapiRequest = (DAPIRequest) request;

                    if (mNonImmediateResponseListener != null) {
                        dapiRequest.setListener(mNonImmediateResponseListener);
                    }

                    // Check if we can batch these
                    if (mBatchingEnabled && requests.size() > 1) {

                        // If batching is enabled and there's more than one request, batch up to the network id.
                        final DAPIType dapiType = dapiRequest.getDapiType();
                        switch (dapiType) {
                            case USER_AUTH: {
                                // Batches are split by network id because each batch is signed
                                // with one set of user credentials. Anonymous and Facebook each
                                // get at most one batch.
                                SNID snid = SNID.getSNID(dapiRequest.getParams().get("sn"));
                                switch (snid) {
                                    case Anonymous:
                                        // The batch credentials come from the first request of
                                        // this network, taken after its session token is
                                        // refreshed.
                                        if (batchedNoneRequest == null) {
                                            // Bring the user token up to date
                                            dapiRequest = updateToken(dapiRequest);
                                            batchedNoneRequest = new BatchedDAPIRequest(dapiRequest.getUrl(),
                                                    dapiRequest.getParams().get("ai"),
                                                    SNID.getSNID(dapiRequest.getParams().get("sn")),
                                                    dapiRequest.getParams().get("session"),
                                                    dapiRequest.getParams().get("user"),
                                                    mNonImmediateResponseListener);
                                        }
                                        batchedNoneRequest.addRequest(dapiRequest);
                                        break;
                                    case Facebook:
                                        if (facebookBatchedRequest == null) {
                                            // Bring the user token up to date
                                            dapiRequest = updateToken(dapiRequest);
                                            facebookBatchedRequest = new BatchedDAPIRequest(dapiRequest.getUrl(),
                                                    dapiRequest.getParams().get("ai"),
                                                    SNID.getSNID(dapiRequest.getParams().get("sn")),
                                                    dapiRequest.getParams().get("session"),
                                                    dapiRequest.getParams().get("user"),
                                                    mNonImmediateResponseListener);
                                        }
                                        facebookBatchedRequest.addRequest(dapiRequest);
                                        break;
                                    default:
                                        Log.e(LOG_TAG, "snid not supported for batching");
                                        reqProcessed.add(updateToken(dapiRequest));
                                        break;
                                }
                            }
                                break;

                            case APP_AUTH:
                                // All app-auth requests share one batch, signed with the first
                                // one's app id, network id and secret.
                                if (appBatchedRequest == null) {
                                    appBatchedRequest = new BatchedDAPIRequest(
                                            dapiRequest.getUrl(),
                                            dapiRequest.getParams().get("ai"),
                                            SNID.getSNID(dapiRequest.getParams().get("sn")),
                                            dapiRequest.getParams().get("secret"),
                                            mNonImmediateResponseListener);
                                }
                                appBatchedRequest.addRequest(dapiRequest);

                                break;

                            // Multipart and any other type are passed on unbatched.
                            case MULTIPART:
                            default:
                                Log.v(LOG_TAG, " Batching not supported for request");
                                if (dapiType == DAPIType.MULTIPART) {
                                    updateToken(dapiRequest);
                                }
                                reqProcessed.add(dapiRequest);
                        }
                    } else {
                        // Make sure the user auth credentials are update to date.
                        if (dapiRequest.getDapiType() == DAPIType.USER_AUTH
                            || dapiRequest.getDapiType() == DAPIType.MULTIPART)
                            updateToken(dapiRequest);
                    }
                } else if (mBatchingEnabled && requests.size() > 1) {
                    reqProcessed.add(request);
                }
            }

            // In batching mode, hand back the batched requests in place of the originals.
            if (mBatchingEnabled && requests.size() > 1) {

                // Now add the proper batched request to the appropriate list
                if (appBatchedRequest != null) {
                    // Batches follow the unbatched requests, in the order app, Facebook,
                    // anonymous.
                    reqProcessed.add(appBatchedRequest);
                }
                if (facebookBatchedRequest != null) {
                    reqProcessed.add(facebookBatchedRequest);
                }

                if (batchedNoneRequest != null) {
                    reqProcessed.add(batchedNoneRequest);
                }
                requests = reqProcessed;
            }
        }

        return requests;
    }

    /**
     * Update the token of a DAPI request to use the proper dapi token.
     *
     * @param request The request to update if necessary. Request will be failed if snid is not valid.
     * @return The passed request so you can chain these call up.
     */
    DAPIRequest updateToken(DAPIRequest request) {
        // The session token is replaced only when the request names a user equal to the session's
        // current user. A request for another user, or one without a session, keeps its token.
        try {
            // Verify that the user exists on the user header, if it does check that the token is the same
            SNID snid = SNID.getSNID(request.getParams().get("sn"));
            String tempUser = request.getParams().get("user");
            UserSession session = mUserManager.getSession(snid);

            if (session != null) {
                String sessionUser = session.getDapiUser();
                if (tempUser != null && sessionUser != null &&  sessionUser.equals(tempUser)) {
                    // User is specified and same as the one on the session, update user auth
                    request.getParams().put("session", session.getDapiToken());
                }
            }
        } catch (NumberFormatException e) {
            // Something is wrong with the network id, we should not make this request
            Log.w(LOG_TAG,
                    "Unable to verify DAPI request SNID for re-auth, snid is invalid .. request will be failed");
            // If reading the network id throws NumberFormatException, the request is marked with
            // error 600 and cancelled, but it is still returned.
            request.setError(600, "Invalid social network ID on DAPI request");
            request.cancel();
        }

        return request;
    }
}
