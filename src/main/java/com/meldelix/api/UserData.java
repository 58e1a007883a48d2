/*
 * Sends user-data requests to a remote service for the signed-in session of a social network id
 * and routes each reply back to a listener supplied by the caller. Every public request method
 * checks its required arguments, packs them and any optional ones that are set into a JSONObject
 * keyed by the PARAM_ constants, and passes that object with one method-name constant to
 * executeDapiCall. executeDapiCall looks up the session for the snid, wraps the serialized
 * parameters, the session's credentials and a response handler in a DAPIRequest1, and hands it to
 * the shared ConnectionManager. One of two inner handlers then gives the listener either a
 * JSONObject or a JSONArray, or calls its onError with the error code that the calling method
 * chose. The single instance is created lazily and holds only the application context, so callers
 * reach every method through getSharedInstance.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIRequest1;
import com.meldelix.core.dapi.DAPIResponse1;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, so the one shared instance can serve any number of requests;
 * everything a request needs travels in its params object and its handler.
 */
public class UserData {
    /**
     * The PARAM_ values are the literal JSON keys the service receives. A key appears in a request
     * only when a method puts it, so renaming one changes the wire format for every method that
     * uses it.
     */
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_ZIDS = "zids";
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_USERATTRS = "userAttrs";
    private static final String PARAM_FRIENDIDS = "friendIds";
    private static final String PARAM_APPID = "appId";
    private static final String PARAM_ALLFRIENDS = "allFriends";
    private static final String PARAM_RANKBYENGAGEMENTTYPES = "rankByEngagementTypes";
    private static final String PARAM_ALLOWNONFRIEND = "allowNonFriend";
    private static final String PARAM_WDDAYS = "wdDays";
    private static final String PARAM_INCLUDETYPES = "includeTypes";
    private static final String PARAM_EXCLUDETYPES = "excludeTypes";
    private static final String PARAM_BUCKETSIZE = "bucketSize";
    private static final String PARAM_FRIENDS = "friends";
    private static final String PARAM_NEIGHBORS = "neighbors";
    private static final String PARAM_EXPERIMENTNAME = "experimentName";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_OTHERAPPS = "otherApps";
    private static final String PARAM_OPPONENTZIDS = "opponentZids";
    private static final String PARAM_APPIDS = "appIds";
    private static final String PARAM_MINLOOPSIZE = "minLoopSize";
    private static final String PARAM_NUMDAYS = "numDays";
    private static final String PARAM_NUMPLAYS = "numPlays";
    private static final String PARAM_PREDICTEDPAYERSCORE = "predictedPayerScore";
    private static final String PARAM_APPOBJDATA = "appObjectData";
    private static final String PARAM_VENDOR = "vendor";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_LEVEL = "level";
    private static final String PARAM_ACHIEVEMENT = "achievement";
    private static final String PARAM_DELTA = "delta";
    private static final String PARAM_ADD = "add";
    private static final String PARAM_INCLUDEDAPPS = "includedApps";
    private static final String PARAM_EXCLUDEDAPPS = "excludedApps";
    private static final String PARAM_COUNT = "count";
    /**
     * Written with a capital letter, unlike the other keys; the methods that send a version write
     * it under this exact spelling.
     */
    private static final String PARAM_VERSION = "Version";
    private static final String PARAM_CLIENTID = "clientid";
    /**
     * The GET_, SET_ and UPDATE_ values name the remote operation; one of them goes to
     * DAPIRequest1 as methodKey next to the parameter JSON, and each public method sends exactly
     * one.
     */
    private static final String GET_USERATTRIBUTES = "UserData.getUserAttributes";
    private static final String GET_ASN = "UserData.getASN";
    private static final String GET_ASNINFO = "UserData.getASNInfo";
    private static final String GET_NONASN = "UserData.getNonASN";
    private static final String GET_OPTIMALGIFTRECIPIENTS = "UserData.getOptimalGiftRecipients";
    private static final String GET_OPTIMALINVITERECIPIENTS = "UserData.getOptimalInviteRecipients";
    private static final String GET_VISIT = "UserData.getVisit";
    private static final String SET_VISIT = "UserData.setVisit";
    private static final String GET_INSTALL = "UserData.getInstall";
    private static final String SET_INSTALL = "UserData.setInstall";
    private static final String GET_ACHIEVEMENT = "UserData.getAchievement";
    private static final String SET_ACHIEVEMENT = "UserData.setAchievement";
    private static final String UPDATE_ACHIEVEMENT = "UserData.updateAchievement";
    private static final String GET_LEVEL = "UserData.getLevel";
    private static final String SET_LEVEL = "UserData.setLevel";
    private static final String GET_PLAYCOUNT = "UserData.getPlayCount";
    private static final String GET_GAMEPLAYHISTORY = "UserData.getGamePlayHistory";
    private static final String GET_PREDICTEDPRAYERPROPERTIES = "UserData.getPredictedPayerProperties";
    private static final String GET_PREDICTEDPAYERPERCENTILE = "UserData.getPredictedPayerPercentile";
    private static final String GET_APPOBJECT = "UserData.getAppObject";
    private static final String SET_APPOBJECT = "UserData.setAppObject";
    private static final String GET_HASHFORZID = "UserData.getHashForZid";
    private static final String GET_ZIDFORHASH = "UserData.getZidForHash";
    private static final String GET_LIKELYTOSHAREFRIENDS = "UserData.getLikelyToShareFriends";
    private static final String GET_FRIENDSBYAPP = "UserData.getFriendsByApp";
    private static final String GET_ASNOFFRIENDS = "UserData.getASNOfFriends";
    /**
     * Lazily created by getSharedInstance and never cleared by this class, so the first successful
     * call fixes the instance for the rest of the process.
     */
    private static UserData mUserData;
    /**
     * Package-visible, and the inner handler classes use it too, so every log line about these
     * requests carries the same tag.
     */
    static final String TAG = UserData.class.getSimpleName();
    /**
     * Always the application context, taken in getSharedInstance, so the singleton does not keep a
     * caller's Activity or Service context reachable.
     */
    private final Context mContext;

    private UserData(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads making the first call create only one instance. Only the
     * first call's context is used: on later calls ctx is ignored and not even dereferenced, so a
     * later call with null still returns the instance, while a first call with null throws
     * NullPointerException.
     */
    public static synchronized UserData getSharedInstance(Context ctx) {
        if (mUserData == null) {
            mUserData = new UserData(ctx.getApplicationContext());
        }

        return mUserData;
    }

    /**
     * Every public request method ends here. The snid chooses which session's credentials sign the
     * request, and the handler passed in decides both the result type the listener gets and its
     * error code.
     */
    private void executeDapiCall(SNID snid, String methodKey, JSONObject params, ResponseListener<DAPIResponse1> handler) {
        UserSessionManager sessionMgr = UserSessionManager.getInstance(mContext);
        // The session comes from the snid argument alone; the appId that a caller puts into params
        // does not affect which session is chosen.
        UserSession userSession = sessionMgr.getSession(snid);

        // InvalidParameterException is not a JSONException, so the callers' catch blocks do not
        // catch it. It leaves the public method as an exception and the listener is never called.
        if (userSession == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snid);
        }

        // The whole parameter object, including any zids and app object data, is written to the
        // debug log before the request is built.
        Log.d(TAG, params.toString());
        Log.d(TAG, methodKey);

        // params is serialized to a String here, so changes made to the JSONObject after this line
        // do not reach the request. The app id, token and user come from the session, not from the
        // appId argument placed in params.
        DAPIRequest1 dapiCall = new DAPIRequest1("https://api.gameservice.example/", methodKey, params.toString(), userSession.mAppId, snid,
                userSession.getDapiToken(), userSession.getDapiUser(), handler);
        // init runs on every request, always before executeRequest, using the stored application
        // context, because the request is handed to the same singleton on the next line.
        ConnectionManager.INSTANCE.init(mContext);
        // Nothing comes back from this call; the outcome reaches the caller only through the
        // handler's onSuccess or onError, which then call the listener.
        ConnectionManager.INSTANCE.executeRequest(dapiCall, null);
    }

    /**
     * Fetches attributes for a batch of users. zidArray must be non-empty and appId non-null;
     * userAttrs is optional. The listener receives a JSONObject through UserDataResponseHandler,
     * and failures use error code 411.
     */
    public void getUserAttributes(JSONArray zidArray, SNID snid, String appId, JSONArray userAttrs,
            SocialResponseListener<JSONObject> responseHandler) {
        // The listener is checked first, but none of these argument failures is reported through
        // it: each one throws to the caller.
        if (responseHandler == null)
            throw new InvalidParameterException("Need a listener to callback with the response");
        // Both null and an empty array are rejected, e.g. new JSONArray() with length 0 throws
        // before any parameter is built.
        if ((zidArray == null) || (zidArray.length() == 0))
            throw new InvalidParameterException("Need valid zids to get users' info.");
        if (appId == null)
            throw new InvalidParameterException("Need the appId for which neighbors are required");
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZIDS, zidArray);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // An empty userAttrs array is treated like null and no key is written, so the request
            // carries only zids, snid and appId.
            if (userAttrs != null && userAttrs.length() > 0) {
                params.put(PARAM_USERATTRS, userAttrs);
            }
            // 411 is the error code this handler gives the listener for every failure of this
            // request. Only getUserAttributes and getFriendsByApp use 411; the other request
            // methods use 421.
            executeDapiCall(snid, UserData.GET_USERATTRIBUTES, params, new UserDataResponseHandler(
                    responseHandler, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getUserAttributes request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Asks which of the given users are linked to the listed apps. zids must be non-empty and
     * includedApps non-null; excludedApps is optional. Results arrive as a JSONObject, and
     * failures use error code 411.
     */
    public void getFriendsByApp(JSONArray zids, SNID snid, String includedApps, String excludedApps,
            SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null)
            throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response");
        if ((zids == null) || (zids.length() == 0))
            throw new InvalidParameterException("getFriendsByApp - Need valid zids to get users' info.");
        if (includedApps == null) {
            throw new InvalidParameterException("getFriendsByApp - Must specify includedApps parameter");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZIDS, zids);
            params.put(PARAM_SNID, snid);
            // includedApps is a String, so toString returns the same text. Unlike the optional
            // arrays in other methods, an empty string is still sent as a key with no text.
            params.put(PARAM_INCLUDEDAPPS, includedApps.toString());
            // excludedApps is left out only when null, so an empty string is sent as an empty
            // value rather than omitted.
            if (excludedApps != null) {
                params.put(PARAM_EXCLUDEDAPPS, excludedApps.toString());
            }
            executeDapiCall(snid, UserData.GET_FRIENDSBYAPP, params, new UserDataResponseHandler(
                    responseHandler, 411));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getFriendsByApp request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * Sends only the zid and snid, with no appId check, and uses the JSONArray handler, so the
     * listener receives an array (or null) and failures use code 421.
     */
    public void getPredictedPayerProperties(String zid, SNID snid,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null)
            throw new InvalidParameterException("getFriendsByApp - Need a listener to callback with the response");
        // Only null is rejected; an empty zid string passes and is sent as is.
        if ((zid == null))
            throw new InvalidParameterException("getPredictedPayerProperties - Need valid zids to get users' info.");
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            executeDapiCall(snid, UserData.GET_PREDICTEDPRAYERPROPERTIES, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPredictedPayerProperties request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * Requests the ASN of the given user for the given app.
     */
    public void getASN(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        // Same checks and same three keys as getASNInfo, getNonASN, getVisit and the other
        // zid-plus-appId reads; only the method key differs.
        if (responseHandler == null)
            throw new InvalidParameterException("Need a listener to callback with the response");
        if (zid == null)
            throw new InvalidParameterException("Need valid zid to get ASN info.");
        if (appId == null)
            throw new InvalidParameterException("Need the appId for which neighbors are required");
        // The params object is built fresh on each call, so concurrent calls on the shared
        // instance never share parameter state.
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // Uses the JSONObject handler, so the listener gets an object, or null when the reply
            // data is empty or "null".
            executeDapiCall(snid, UserData.GET_ASN, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * Takes the same arguments as getASN and builds an identical parameter object; only
     * GET_ASNINFO as the method key tells the two requests apart.
     */
    public void getASNInfo(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null)
            throw new InvalidParameterException("Need a listener to callback with the response");
        if (zid == null)
            throw new InvalidParameterException("Need valid zid to get ASN info.");
        if (appId == null)
            throw new InvalidParameterException("Need the appId for which neighbors are required");
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_ASNINFO, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASNInfo request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * The most configurable request here. zid, appId and a non-empty friendIds are required; every
     * other argument is optional and is written only when set. Results arrive through the
     * JSONArray handler with error code 421.
     */
    public void getASNOfFriends(String zid, SNID snid, String appId, JSONArray friendIds, JSONArray allFriends,
            boolean allowNonFriends,
            String wdDays,
            String rankByEngagementTypes,
            JSONArray includeTypes,
            JSONArray excludeTypes,
            int bucketSize,
            SocialResponseListener<JSONArray> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getASNOfFriends - Need a listener to callback with the response");
        if (zid == null)
            throw new InvalidParameterException("Need valid zid to getASNOfFriends call");
        if (appId == null)
            throw new InvalidParameterException("Need the appId required for getASNOfFriends call");
        // friendIds is required and must be non-empty, while allFriends is optional and left out
        // when empty, so the two arrays follow different rules.
        if ((friendIds == null) || (friendIds.length() == 0))
            throw new InvalidParameterException("getASNOfFriends - Need valid friendIds parameter.");

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_FRIENDIDS, friendIds);

            // An empty allFriends array writes no key, e.g. new JSONArray() behaves exactly like
            // passing null.
            if (allFriends != null && allFriends.length() > 0) {
                params.put(PARAM_ALLFRIENDS, allFriends);
            }
            // wdDays and rankByEngagementTypes are sent as given whenever non-null; an empty
            // string is still written.
            if (rankByEngagementTypes != null) {
                params.put(PARAM_RANKBYENGAGEMENTTYPES, rankByEngagementTypes);
            }
            // Only true is sent; false produces no allowNonFriend key, so a request with false
            // looks the same as one that never mentions it.
            if (allowNonFriends) {
                params.put(PARAM_ALLOWNONFRIEND, allowNonFriends);
            }

            if (wdDays != null) {
                params.put(PARAM_WDDAYS, wdDays);
            }
            // includeTypes and excludeTypes follow the same rule: null and empty arrays are both
            // left out.
            if (includeTypes != null && includeTypes.length() > 0) {
                params.put(PARAM_INCLUDETYPES, includeTypes);
            }

            if (excludeTypes != null && excludeTypes.length() > 0) {
                params.put(PARAM_EXCLUDETYPES, excludeTypes);
            }

            // Zero or negative bucket sizes are left out, e.g. bucketSize 0 sends no key, while 25
            // adds "bucketSize":25.
            if (bucketSize > 0) {
                params.put(PARAM_BUCKETSIZE, bucketSize);
            }
            executeDapiCall(snid, UserData.GET_ASNOFFRIENDS, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASNOfFriends request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Needs zid and appId, sends the usual zid, snid and appId keys, and gives the listener a
     * JSONObject.
     */
    public void getLikelyToShareFriends(String zid, SNID snid, String appId,
            SocialResponseListener<JSONObject> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getLikelyToShareFriends - Need a listener to callback with the response");
        if (zid == null)
            throw new InvalidParameterException("Need valid zid to get ASN info.");
        if (appId == null)
            throw new InvalidParameterException("Need the appId for getLikelyToShareFriends UserData call");
        // The three keys are written in the same order as in the other zid-plus-appId reads; key
        // order has no meaning in a JSON object.
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_LIKELYTOSHAREFRIENDS, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getLikelyToShareFriends request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Builds the same three-key request as getASN, with the GET_NONASN method key.
     */
    public void getNonASN(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null)
            throw new InvalidParameterException("getNonASN - Need a listener to callback with the response");
        if (zid == null)
            throw new InvalidParameterException("getNonASN - Need valid zid to get NonASN info.");
        if (appId == null)
            throw new InvalidParameterException("Need the appId for getNonASN UserData call");
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_NONASN, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNonASN request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * fromZid goes under the "zid" key and the candidate recipients under "zids"; both are
     * required, with zids non-empty. experiment, bucketSize and version are optional, and the
     * listener receives an array.
     */
    public void getOptimalGiftRecipients(String fromZid, JSONArray zids, SNID snid, String appId, String experiment,
            int bucketSize, int version, SocialResponseListener<JSONArray> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getOptimalGiftRecipients - Need a listener to callback with the response");
        if (fromZid == null)
            throw new InvalidParameterException("Need valid zid for getOptimalGiftRecipients call.");
        if ((zids == null) || (zids.length() == 0))
            throw new InvalidParameterException("Need valid zids for getOptimalGiftRecipients call.");

        if (appId == null)
            throw new InvalidParameterException("Need the appId for getOptimalGiftRecipients UserData call");

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, fromZid);
            params.put(PARAM_ZIDS, zids);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);

            // A null experiment writes no experimentName key; any non-null string, empty included,
            // is sent.
            if (experiment != null) {
                params.put(PARAM_EXPERIMENTNAME, experiment);
            }

            if (bucketSize > 0) {
                params.put(PARAM_BUCKETSIZE, bucketSize);
            }

            // A version of 0 or below writes nothing, e.g. version 2 adds "Version":2 under the
            // capitalized key.
            if (version > 0) {
                params.put(PARAM_VERSION, version);
            }
            executeDapiCall(snid, UserData.GET_OPTIMALGIFTRECIPIENTS, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getOptimalGiftRecipients request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * fromZid, a non-empty friends array, a non-empty neighbors array and appId are required.
     * experiment, type, otherApps, bucketSize and version are optional and are written only when
     * set.
     */
    public void getOptimalInviteRecipients(String fromZid,
            JSONArray friends,
            JSONArray neighbors,
            SNID snid,
            String appId,
            String experiment,
            String type,
            JSONArray otherApps,
            int bucketSize,
            int version,
            SocialResponseListener<JSONArray> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getOptimalInviteRecipients - Need a listener to callback with the response");
        if (fromZid == null)
            throw new InvalidParameterException("Need valid zid for getOptimalInviteRecipients call.");
        if ((friends == null) || (friends.length() == 0))
            throw new InvalidParameterException("Need valid zids for getOptimalInviteRecipients call.");

        // neighbors is held to the same non-empty rule as friends, so a caller with no neighbors
        // cannot make this request and gets an exception instead.
        if ((neighbors == null) || (neighbors.length() == 0))
            throw new InvalidParameterException("Need valid zids for getOptimalInviteRecipients call.");

        if (appId == null)
            throw new InvalidParameterException("Need the appId for getOptimalInviteRecipients UserData call");

        JSONObject params = new JSONObject();
        try {
            // The sender's id goes under "zid", while the two candidate lists travel under their
            // own keys rather than "zids".
            params.put(PARAM_ZID, fromZid);
            params.put(PARAM_FRIENDS, friends);
            params.put(PARAM_NEIGHBORS, neighbors);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);

            if (experiment != null) {
                params.put(PARAM_EXPERIMENTNAME, experiment);
            }

            if (type != null) {
                params.put(PARAM_TYPE, type);
            }

            // An empty otherApps array is left out like null.
            if (otherApps != null && otherApps.length() > 0) {
                params.put(PARAM_OTHERAPPS, otherApps);
            }

            // bucketSize and version use the same greater-than-zero rule as in
            // getOptimalGiftRecipients.
            if (bucketSize > 0) {
                params.put(PARAM_BUCKETSIZE, bucketSize);
            }

            if (version > 0) {
                params.put(PARAM_VERSION, version);
            }

            executeDapiCall(snid, UserData.GET_OPTIMALINVITERECIPIENTS, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getOptimalInviteRecipients request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Reads one user's stored visit data for an app. zid and appId are required, and the listener
     * receives a JSONObject.
     */
    public void getVisit(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getVisit call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getVisit call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getVisit call");
        }

        // Built the same way as the other single-user reads; an exception from executeDapiCall,
        // such as a missing session, is thrown rather than reported to the listener.
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_VISIT, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Records a visit for zid in appId. version and clientid are each sent only when greater than
     * zero, and the reply comes through the JSONArray handler.
     */
    public void setVisit(String zid, SNID snid, String appId, int version, int clientid,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getVisit call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getVisit call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getVisit call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // Passing 0 for version or clientid leaves that key out entirely rather than sending
            // 0.
            if (version > 0) {
                params.put(PARAM_VERSION, version);
            }
            if (clientid > 0) {
                params.put(PARAM_CLIENTID, clientid);
            }
            executeDapiCall(snid, UserData.SET_VISIT, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getASN request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Reads install data for one user and app; it shares the three-key shape of getVisit and
     * returns a JSONObject.
     */
    public void getInstall(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getInstall call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getInstall call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getInstall call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_INSTALL, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getInstall request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Writes install data. version and clientid are optional positive integers, and the reply is a
     * JSONArray.
     */
    public void setInstall(String zid, SNID snid, String appId, int version, int clientid,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for setInstall call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to setInstall call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for setInstall call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // Zero or negative values are left out, e.g. version 0 and clientid 7 send only
            // "clientid":7 beyond the three required keys.
            if (version > 0) {
                params.put(PARAM_VERSION, version);
            }
            if (clientid > 0) {
                params.put(PARAM_CLIENTID, clientid);
            }
            executeDapiCall(snid, UserData.SET_INSTALL, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setInstall request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Reads achievement data for one user and app; the listener receives a JSONObject.
     */
    public void getAchievement(String zid, SNID snid, String appId, SocialResponseListener<JSONObject> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getAchievement call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getAchievement call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getAchievement call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_ACHIEVEMENT, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getAchievement request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Sets an achievement to an absolute count. zid, appId and achievement are required; count is
     * always sent, including 0 and negative values.
     */
    public void setAchievement(String zid, SNID snid, String appId, String achievement, int count,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for setAchievement call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to setAchievement call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for setAchievement call");
        }
        // achievement is required as well, and a null value throws before any parameters are
        // built.
        if (achievement == null) {
            throw new InvalidParameterException("Need the appId for setAchievement call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_ACHIEVEMENT, achievement);
            // Unlike the optional integers elsewhere, count has no greater-than-zero guard, so
            // setAchievement(..., 0, ...) sends "count":0.
            params.put(PARAM_COUNT, count);
            executeDapiCall(snid, UserData.SET_ACHIEVEMENT, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setAchievement request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Changes an achievement by a relative amount. count is sent under the "delta" key, and add is
     * sent only when false; the reply comes as a JSONArray.
     */
    public void updateAchievement(String zid, SNID snid, String appId, String achievement, int count, boolean add,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for updateAchievement call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to updateAchievement call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for updateAchievement call");
        }
        if (achievement == null) {
            throw new InvalidParameterException("Need the appId for updateAchievement call");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_ACHIEVEMENT, achievement);
            // The count argument is written as the delta key, not as count as in setAchievement.
            params.put(PARAM_DELTA, count);
            // true writes no add key and false writes "add":false, so the service sees the flag
            // only in the false case.
            if (add == false) {
                params.put(PARAM_ADD, add);
            }
            executeDapiCall(snid, UserData.UPDATE_ACHIEVEMENT, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create updateAchievement request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Reads a user's level but, unlike the other single-user reads, gives the listener a JSONArray
     * through the array handler.
     */
    public void getLevel(String zid, SNID snid, String appId, SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getLevel call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getLevel call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getLevel call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            executeDapiCall(snid, UserData.GET_LEVEL, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getLevel request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Sets a user's level. level is passed as a String and must be non-null, and the reply is a
     * JSONArray.
     */
    public void setLevel(String zid, SNID snid, String appId, String level, SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for setLevel call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to setLevel call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for setLevel call");
        }
        if (level == null) {
            throw new InvalidParameterException("Need the level for setLevel call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_LEVEL, level);
            executeDapiCall(snid, UserData.SET_LEVEL, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setLevel request", e);
            responseHandler.onError(429, e.getMessage());
        }
    }

    /**
     * Requests play counts. Only fromZid is required, and no appId is checked or sent as appId.
     * otherZids goes under opponentZids and apps under appIds, each only when non-empty.
     */
    public void getPlayCount(String fromZid, SNID snid, JSONArray otherZids, JSONArray apps, int minLoopSize, int numDays,
            SocialResponseListener<JSONObject> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getPlayCount - Need a listener to callback with the response");
        if (fromZid == null)
            throw new InvalidParameterException("Need valid zid for getPlayCount call.");

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, fromZid);
            params.put(PARAM_SNID, snid);

            // An empty or null opponent list writes no opponentZids key, so the request then names
            // only the sender.
            if (otherZids != null && otherZids.length() > 0) {
                params.put(PARAM_OPPONENTZIDS, otherZids);
            }

            if (apps != null && apps.length() > 0) {
                params.put(PARAM_APPIDS, apps);
            }

            // minLoopSize and numDays are written only when positive, e.g. numDays 7 adds
            // "numDays":7 and 0 adds nothing.
            if (minLoopSize > 0) {
                params.put(PARAM_MINLOOPSIZE, minLoopSize);
            }

            if (numDays > 0) {
                params.put(PARAM_NUMDAYS, numDays);
            }

            executeDapiCall(snid, UserData.GET_PLAYCOUNT, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPlayCount request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Same shape as getPlayCount, with numPlays in place of minLoopSize; the listener receives a
     * JSONObject.
     */
    public void getGamePlayHistory(String fromZid, SNID snid, JSONArray otherZids, JSONArray apps, int numPlays, int numDays,
            SocialResponseListener<JSONObject> responseHandler) {

        if (responseHandler == null)
            throw new InvalidParameterException("getGamePlayHistory - Need a listener to callback with the response");
        if (fromZid == null)
            throw new InvalidParameterException("Need valid zid for getGamePlayHistory call.");

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, fromZid);
            params.put(PARAM_SNID, snid);

            if (otherZids != null && otherZids.length() > 0) {
                params.put(PARAM_OPPONENTZIDS, otherZids);
            }

            if (apps != null && apps.length() > 0) {
                params.put(PARAM_APPIDS, apps);
            }

            // numPlays and numDays are each left out when zero or negative.
            if (numPlays > 0) {
                params.put(PARAM_NUMPLAYS, numPlays);
            }

            if (numDays > 0) {
                params.put(PARAM_NUMDAYS, numDays);
            }

            executeDapiCall(snid, UserData.GET_GAMEPLAYHISTORY, params, new UserDataResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getGamePlayHistory request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Sends a predicted payer score for zid and appId and receives a JSONArray. The score is
     * always sent.
     */
    public void getPredictedPayerPercentile(String zid, SNID snid, String appId, float predictedPayerScore,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response for getPredictedPayerPercentile call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getPredictedPayerPercentile call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getPredictedPayerPercentile call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // The float is widened to double, and JSONObject.put rejects NaN and infinite numbers
            // with JSONException, e.g. Float.NaN skips the request and the listener gets
            // onError(429, message).
            params.put(PARAM_PREDICTEDPAYERSCORE, predictedPayerScore);
            executeDapiCall(snid, UserData.GET_PREDICTEDPAYERPERCENTILE, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getPredictedPayerPercentile request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Reads an app object for zid and appId, optionally narrowed by a positive clientid; the reply
     * is a JSONArray.
     */
    public void getAppObject(String zid, SNID snid, String appId, int clientid,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getAppObject call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getAppObject call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for getAppObject call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            // A clientid of 0 or below writes no clientid key.
            if (clientid > 0) {
                params.put(PARAM_CLIENTID, clientid);
            }
            executeDapiCall(snid, UserData.GET_APPOBJECT, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getAppObject request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Stores app object data for zid and appId. appObjectData must be a non-empty array, and
     * clientid is optional when positive.
     */
    public void setAppObject(String zid, SNID snid, String appId, JSONArray appObjectData, int clientid,
            SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for setAppObject call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to setAppObject call.");
        }

        if (appId == null) {
            throw new InvalidParameterException("Need the appId for setAppObject call");
        }
        // An empty array is rejected like null, so this method cannot be used to send an empty
        // data set.
        if ((appObjectData == null) || (appObjectData.length() == 0)) {
            throw new InvalidParameterException("Need the appObjectData for setAppObject call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_APPOBJDATA, appObjectData);
            if (clientid > 0) {
                params.put(PARAM_CLIENTID, clientid);
            }
            executeDapiCall(snid, UserData.SET_APPOBJECT, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create setAppObject request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Requests a hash for zid from the given vendor; vendor replaces appId among the required
     * arguments, and the reply is a JSONArray.
     */
    public void getHashForZid(String zid, SNID snid, String vendor, SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getHashForZid call");
        }
        if (zid == null) {
            throw new InvalidParameterException("Need valid zid to getHashForZid call.");
        }

        if (vendor == null) {
            throw new InvalidParameterException("Need the vendor for getHashForZid call");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_ZID, zid);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_VENDOR, vendor);
            executeDapiCall(snid, UserData.GET_HASHFORZID, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getHashForZid request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Resolves a hash back to a zid. No zid is needed, and snid is used only to find the session.
     */
    public void getZidForHash(SNID snid, String hash, SocialResponseListener<JSONArray> responseHandler) {
        if (responseHandler == null) {
            throw new InvalidParameterException("Need a listener to callback with the response for getZidForHash call");
        }
        if (hash == null) {
            throw new InvalidParameterException("Need the hash for getZidForHash call");
        }

        JSONObject params = new JSONObject();
        try {
            // hash is the only key sent; snid is not put into params here, unlike in every other
            // request method.
            params.put(PARAM_HASH, hash);
            executeDapiCall(snid, UserData.GET_ZIDFORHASH, params, new UserDataJSONArrayResponseHandler(
                    responseHandler, 421));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getZidForHash request", e);
            responseHandler.onError(429, e.getMessage());
        }

    }

    /**
     * Adapts the connection layer's callbacks for listeners that expect a JSONObject. It is
     * created per request with the listener and the error code that method chose, and it delivers
     * either onRequestComplete or onError.
     */
    private class UserDataResponseHandler implements ResponseListener<DAPIResponse1> {

        /**
         * Used for every failure of the request, whatever status the transport reported, so the
         * listener can tell requests apart only by this code.
         */
        private final int mErrorCode;
        private final SocialResponseListener<JSONObject> mListener;

        public UserDataResponseHandler(SocialResponseListener<JSONObject> listener, int errorCode) {
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse1 content) {

            // Both a null response and one whose isSuccess is false go to the else branch and end
            // as onError with the stored code.
            if ((content != null) && content.isSuccess()) {
                Log.d(TAG, "onsuccess, responseCode: " + statusCode);
                Log.d(TAG, "onsuccess, content: " + content);
                // Stays null unless the data string passes the filter below, so a listener must
                // accept null as a successful result.
                JSONObject data = null;
                try {
                    String dataStr = content.getDataString();
                    Log.d(TAG, "onsucess, getDataString: " + dataStr);
                    // The comparisons ignore case, and null, "null", "[null]" and "[false]" skip
                    // parsing, e.g. a reply whose data is "[false]" reaches onRequestComplete as
                    // null instead of failing to parse as an object.
                    if (dataStr != null && !dataStr.equalsIgnoreCase("null") && !dataStr.equalsIgnoreCase("[null]")
                            && !dataStr.equalsIgnoreCase("[false]")) {
                        data = content.getDataJSONObject();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Missing data element from DAPI response");
                    mListener.onError(mErrorCode, "UserData request failed");
                    return;
                }

                Log.d(TAG, "onsuccess, data: " + data);
                // An exception thrown by the listener's onRequestComplete is caught and logged, so
                // it does not reach the connection layer that called onSuccess.
                try {
                    mListener.onRequestComplete(data);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying listener of the response", e);
                }
            } else {
                // content.getMsg() is read only when content is non-null, so a null response logs
                // "null" instead of throwing.
                Log.e(TAG, "DAPI UserData  call request failed: " + (content != null ? content.getMsg() : null));
                mListener.onError(mErrorCode,
                        "DAPI UserData request failed - content null or result is failure");
            }
        }

        /**
         * Transport failures ignore statusCode and content; the listener gets the stored error
         * code with the transport's message, and any exception it throws is logged.
         */
        @Override
        public void onError(int statusCode, String errorMessage, DAPIResponse1 content) {
            Log.e(TAG, "Error Connecting to DAPI in UserData");
            try {
                mListener.onError(mErrorCode, errorMessage);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of UserData response", e);
            }
        }

    }

    /**
     * Same flow as UserDataResponseHandler, but the data is read with getDataJSONArray and the
     * listener expects a JSONArray.
     */
    private class UserDataJSONArrayResponseHandler implements ResponseListener<DAPIResponse1> {

        private final int mErrorCode;
        private final SocialResponseListener<JSONArray> mListener;

        public UserDataJSONArrayResponseHandler(SocialResponseListener<JSONArray> listener, int errorCode) {
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse1 content) {

            if ((content != null) && content.isSuccess()) {
                Log.d(TAG, "onsuccess, responseCode: " + statusCode);
                Log.d(TAG, "onsuccess, content: " + content);
                // Stays null when the data string is null or "null", and the listener then
                // receives null as a successful result.
                JSONArray dataArray = null;
                try {
                    String dataStr = content.getDataString();
                    Log.d(TAG, "onsucess, getDataString: " + dataStr);
                    // Only null and "null", case ignored, skip parsing; "[null]" and "[false]" are
                    // passed to getDataJSONArray, unlike in the object handler, so they can arrive
                    // as arrays.
                    if (dataStr != null && !dataStr.equalsIgnoreCase("null")) {
                        dataArray = content.getDataJSONArray();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Missing data response Array from DAPI response");
                    mListener.onError(mErrorCode, "UserData request failed");
                    return;
                }

                Log.d(TAG, "onsuccess, array data: " + dataArray);
                // Listener exceptions are logged and swallowed here as well, so a listener that
                // throws sees no second callback.
                try {
                    mListener.onRequestComplete(dataArray);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying listener of the response", e);
                }
            } else {
                // A null or unsuccessful response is reported with the same fixed message the
                // object handler uses.
                Log.e(TAG, "DAPI UserData  call request failed: " + (content != null ? content.getMsg() : null));
                mListener.onError(mErrorCode,
                        "DAPI UserData request failed - content null or result is failure");
            }
        }

        /**
         * statusCode and content are not passed on; the listener receives the stored error code
         * and the transport's message, and anything it throws is logged.
         */
        @Override
        public void onError(int statusCode, String errorMessage, DAPIResponse1 content) {
            Log.e(TAG, "Error Connecting to DAPI in UserData");
            try {
                mListener.onError(mErrorCode, errorMessage);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of UserData response", e);
            }
        }

    }
}
