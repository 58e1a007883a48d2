package com.meldelix.core.dapi;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest1.DAPIType;
import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.List;

/**
 * Client without batching. Queued requests pass through in place, with only the listener swap and
 * the token refresh applied.
 */
public abstract class DAPIClient1 extends BaseClient {
	private static final String LOG_TAG = DAPIClient1.class.getSimpleName();
	private static final String DEFAULT_DAPI_HOST = "https://api.service.example/";

//-----------------------------------------------------------------------------
// Member Variables

	private String mUrl = DEFAULT_DAPI_HOST;
	private final UserSessionManager mUserManager;
	private SNID mSnid;

	// Listener set on every queued DAPI request.
	private ResponseListener<DAPIResponse1> mNonImmediateResponseListener;

	// App id and secret used for app auth requests
	private String mAppId;
	private String mAppSecret;

//-----------------------------------------------------------------------------
// Member Functions

	public DAPIClient1(Context appContext, SNID sNetworkId) {
	   this(appContext, DEFAULT_DAPI_HOST, sNetworkId);
	}

	public DAPIClient1(Context appContext, String url, SNID sNetworkId) {
	   super(appContext);
	   mUrl = url;
	   mSnid = sNetworkId;
	   mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
	}

	public void call(String className, String methodName, ResponseListener<DAPIResponse1> callback) {
	   call(className, methodName, false, callback);
	}

	/**
	 * Uses app auth with mAppId and mAppSecret when forced or when the session lacks a user or
	 * token. Otherwise it uses the session's own app id, token and user.
	 */
	public void call(String className, String methodName, boolean forceAppAuth, ResponseListener<DAPIResponse1> callback) {
	   final DAPIRequest1 request;
	   final UserSession session = mUserManager.getSession(mSnid);

	   if (forceAppAuth || session == null || TextUtils.isEmpty(session.getDapiUser()) ||
		   TextUtils.isEmpty(session.getDapiToken()))
	   {
		   request = new DAPIRequest1(mUrl, className, methodName, mAppId, mSnid, mAppSecret, callback);
		   // Logs only whether the secret is null, never its value.
		   Log.i(LOG_TAG, "creating DAPI app auth request (secret == null) => " + (mAppSecret == null ? "true" : "false"));
	   }
	   else
	   {
		   request = new DAPIRequest1(mUrl, className, methodName, session.mAppId, mSnid, session.getDapiToken(), session.getDapiUser(), callback);
		   Log.i(LOG_TAG, "creating DAPI user auth request");
	   }

	   addRequestToQueue(request);
	}

	public void call(String className, String methodName, String friendSessionKey, String friendDapiToken, ResponseListener<DAPIResponse1> callback) {
	   final UserSession session = mUserManager.getSession(mSnid);
	   // Queues only when the session has both a user and a token. Otherwise it logs, nothing is
	   // queued, and the callback never runs.
	   if (session != null && !TextUtils.isEmpty(session.getDapiUser()) && !TextUtils.isEmpty(session.getDapiToken()))
	   {
		   DAPIRequest1 request = new DAPIRequest1(mUrl, className, methodName, session.mAppId, mSnid,
													session.getDapiToken(),
													session.getDapiUser(),
													callback);
		   addRequestToQueue(request);
	   }
	   else
	   {
		   Log.e(LOG_TAG, "User session is null, or user auth disabled, cannot make multi-part DAPI client call");
	   }
	}

	/**
	 * Same as call with no callback. Responses reach only the non-immediate listener, if one is
	 * set.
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

	public UserSession getUserSession() {
	   return mUserManager.getSession(mSnid);
	}

	public void setUrl(String url) {
	   mUrl = url;
	}

	public String getUrl() {
	   return mUrl;
	}

	/**
	 * At dispatch this listener replaces the listener of every queued DAPI request, overriding
	 * callbacks given to call().
	 */
	public void setNonImmediateResponseListener(ResponseListener<DAPIResponse1> listener) {
	   mNonImmediateResponseListener = listener;
	}

	/**
	 * Called right before requests are added to the queue. This implementation will
	 * check for improper auth in requests, and if it finds one will attempt to fix it
	 * if they are sent through an authenticated Dapi Client.
	 */
	@Override
	public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
	   // Requests are changed in place, and the same list is returned; a null list is returned as
	   // null.
	   if (requests != null) {
		   String tempUser = null;
		   DAPIRequest1 dapiRequest;
		   for (BaseRequest<?> request : requests) {
			   if (request instanceof DAPIRequest1) {
				   dapiRequest = (DAPIRequest1) request;

				   if (mNonImmediateResponseListener != null) {
					   dapiRequest.setListener(mNonImmediateResponseListener);
				   }

				   // Make sure the user auth credentials are update to date.
				   if (dapiRequest.getDapiType() == DAPIType.USER_AUTH || dapiRequest.getDapiType() == DAPIType.MULTIPART) {
					   // The token is refreshed only for user-auth and multipart requests.
					   try {
						// Verify that the user exists on the user header, if it does check that the token is the same
						SNID snid = SNID.getSNID(dapiRequest.getParams().get("sn"));
						tempUser = dapiRequest.getParams().get("user");
						UserSession session = mUserManager.getSession(snid);

						if (session != null) {
							String sessionUser = session.getDapiUser();
							// The token is replaced only when the request's user equals the
							// session's current user.
							if (tempUser != null && sessionUser != null &&  sessionUser.equals(tempUser)) {
								// User is specified and same as the one on the session, update user auth
								dapiRequest.getParams().put("session", session.getDapiToken());
							}
						}
					} catch (NumberFormatException e) {
						// Something is wrong with the network id, we should not make this request
						Log.w(LOG_TAG, "Unable to verify DAPI request SNID for re-auth, snid is invalid .. request will be failed");
						// The failed request is marked with error 600 and cancelled, but it stays
						// in the returned list.
						dapiRequest.setError(600, "Invalid social network ID on DAPI request");
						dapiRequest.cancel();
					}
				   }
			   }
		   }
	   }

	   return requests;
	}
}
