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
 * Handles making the calls to the Match API
 */
public class Match {

    public static final String API_URL = "https://api.social-games.example/";

    public static final String MATCH_RECOMMEND_FRIENDS = "Match.recommendFriends";

    public static final String MATCH_ISOPTEDIN = "Match.isOptedIn";

    public static final String MATCH_SETOPTEDIN = "Match.setOptedIn";

    // FieldsToRequest

    public static final String FIELD_APP_USER = "appUser";

    public static final String FIELD_DOB = "dob";

    public static final String FIELD_EMAIL = "email";

    public static final String FIELD_FIRST_NAME = "firstName";

    public static final String FIELD_LAST_LOGIN = "lastLogin";

    public static final String FIELD_LAST_NAME = "lastName";

    public static final String FIELD_LOCALE = "locale";

    public static final String FIELD_NAME = "name";

    public static final String FIELD_SNUID = "snUid";

    public static final String FIELD_ZID = "zid";

    private static final String TAG = "Match";

    private static final String PARAM_SNID = "snid";

    private static final String PARAM_OPTINCHECKON = "optInCheckOn";

    private static final String PARAM_ZID = "zid";

    private static final String PARAM_APPID = "appId";

    private static final String PARAM_USERATTR = "userAttr";

    private static final String PARAM_NUMFRIENDS = "numFriends";

    private static final String PARAM_UPPERLIMIT = "upperLimit";

    private static final String PARAM_LOWERLIMIT = "lowerLimit";

    private static final String PARAM_CUSTOMVALUES = "customValues";

    private static final String PARAM_RELATIVE = "Relative";

    private static final String PARAM_ADDLFILTERS = "addlFilters";

    private static final String PARAM_BUCKETOUTPUT = "bucketOutput";

    private static final String PARAM_FORCEREFRESH = "forceRefresh";

    private static final String PARAM_INCREMENTFACTOR = "incrementFactor";

    private static final String PARAM_MINVALUE = "minValue";

    private static final String PARAM_MAXVALUE = "maxValue";

    private static final String PARAM_OPTEDIN = "optedIn";

    private static Match mMatch = null;

    private final Context mContext;

    private Match(Context context) {
        mContext = context;
        ConnectionManager.INSTANCE.init(mContext);
    }

    /**
     * Lazily creates one shared instance under the class lock. The context from the first call is
     * the one kept; contexts passed on later calls are ignored.
     */
    public synchronized static Match
            getSharedInstance(Context context) {
        if (mMatch == null) {
            mMatch = new Match(context);
        }
        return mMatch;
    }

    /**
     * Returns a list of friends to recommend to the user for this app
     * 
     * @param srcZid zid of user
     * @param snId The id for the social network in use
     * @param appId app ID to use
     * @param userAttr A string representing the score attribute of a user
     * @param numFriends Number of friends you want
     * @param lowerLimit lower cap to set on seed user(s)'s attribute value.
     * @param upperLimit upper cap to set on seed user(s)'s attribute value.
     * @param customValues A string which specifies the list of custom values
     * @param relative Whether to express lower and upper limits as a relative
     *            offset or absolute (false)
     * @param addlFilters An array of additional filters in JSONArray format;
     *            only sent if not empty
     * @param bucketOutput A flag which tells server if data needs to be
     *            bucketed
     * @param forceRefresh A boolean value sent to the server, only sent if true
     * @param incrementFactor A boolean value sent to the server, only sent if
     *            true
     * @param minValue lower limit set on the attribute value of the recommended
     *            user; only sent if not 0
     * @param maxValue Upper limit set on the attribute value of the recommended
     *            user; only sent if not 0
     * @param optInCheckOn An indication to the server to check if the
     *            recommended users are also opted-in for the app or not
     * @param listener Listens on the response back from the server.
     */
    public void recommendFriends(String srcZid, SNID snId,
            String appId, String userAttr,
            int numFriends, int lowerLimit, int upperLimit,
            String customValues, boolean relative,
            JSONArray addlFilters, boolean bucketOutput,
            boolean forceRefresh, boolean incrementFactor,
            int minValue, int maxValue,
            boolean optInCheckOn,
            SocialResponseListener<JSONArray> listener) {
        // All argument checks throw before any request is built, so a rejected call never reaches
        // the listener. The listener is checked first so every later failure path has somewhere to
        // report.
        if (listener == null) {
            throw new InvalidParameterException(
                    "recommendFriends - Need a listener to callback");
        }
        if (srcZid == null) {
            throw new InvalidParameterException(
                    "recommendFriends - Need valid zid");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "recommendFriends - Need the appId");
        }
        if (userAttr == null) {
            throw new InvalidParameterException(
                    "recommendFriends - Need the userAttr parameter");
        }
        if (customValues == null) {
            throw new InvalidParameterException(
                    "recommendFriends - Need the customValues parameter");
        }

        try {
            JSONObject params = new JSONObject();
            params.put(PARAM_SNID, snId);
            params.put(PARAM_ZID, srcZid);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_USERATTR, userAttr);
            params.put(PARAM_NUMFRIENDS, numFriends);
            params.put(PARAM_LOWERLIMIT, lowerLimit);
            params.put(PARAM_UPPERLIMIT, upperLimit);
            params.put(PARAM_CUSTOMVALUES, customValues);

            // The optional flags below are written only when true. Passing false gives the same
            // request as leaving the key out.
            if (relative) {
                params.put(PARAM_RELATIVE, relative);
            }

            // A null filter array and an empty one are both treated as absent.
            if (addlFilters != null && addlFilters.length() > 0) {
                params.put(PARAM_ADDLFILTERS, addlFilters);
            }

            if (bucketOutput) {
                params.put(PARAM_BUCKETOUTPUT, bucketOutput);
            }

            if (forceRefresh) {
                params.put(PARAM_FORCEREFRESH, forceRefresh);
            }

            if (incrementFactor) {
                params.put(PARAM_INCREMENTFACTOR, incrementFactor);
            }

            // Zero means "not set" for both bounds, so a real bound of 0 cannot be sent through
            // this method.
            if (minValue != 0) {
                params.put(PARAM_MINVALUE, minValue);
            }

            if (maxValue != 0) {
                params.put(PARAM_MAXVALUE, maxValue);
            }

            if (optInCheckOn) {
                params.put(PARAM_OPTINCHECKON, optInCheckOn);
            }

            // Failures reported by the server reach the listener through the handler with code
            // 421. A failure to build the JSON is reported synchronously below with 429.
            executeDapiCall(snId,
                    MATCH_RECOMMEND_FRIENDS, params,
                    new MatchJSONArrayResponseHandler(
                            listener, 421));
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to create recommendFriends request", e);
            listener.onError(429,
                    e.getMessage());
        }
    }

    /**
     * Confirms if a user is opted in to a specified app or not
     * 
     * @param zId user's zid
     * @param snId The id for the social network in use
     * @param appId app ID to use
     * @param listener Listen on the response back from the server.
     */
    public void isOptedIn(String zId,
            SNID snId, String appId,
            SocialResponseListener<JSONArray> listener) {
        if (listener == null) {
            throw new InvalidParameterException(
                    "isOptedIn - Need a listener to callback");
        }
        if (zId == null) {
            throw new InvalidParameterException(
                    "isOptedIn - Need valid zid");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "isOptedIn - Need the appId");
        }

        try {
            JSONObject params = new JSONObject();
            params.put(PARAM_SNID, snId.toString());
            params.put(PARAM_ZID, zId);
            params.put(PARAM_APPID, appId);

            executeDapiCall(snId,
                    MATCH_ISOPTEDIN, params,
                    new MatchIsOptedInResponseHandler(
                            listener, 421));
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to create isOptedIn request", e);
            listener.onError(429,
                    e.getMessage());
        }
    }

    /**
     * Opts the user in or out of matchmaking for the given appID
     * 
     * @param zId
     *            user's zid
     * @param snId
     *            The id for the social network in use
     * @param appId
     *            app ID to use
     * @param optedIn
     *            Whether to make the user optin for matchmaking
     * @param listener
     *            Listen on the response back from the server.
     */
    public void setOptedIn(String zId,
            SNID snId, String appId, boolean optedIn,
            SocialResponseListener<JSONObject> listener) {

        if (listener == null) {
            throw new InvalidParameterException(
                    "setOptedIn - Need a listener to callback");
        }
        if (zId == null) {
            throw new InvalidParameterException(
                    "setOptedIn - Need valid zid");
        }
        if (appId == null) {
            throw new InvalidParameterException(
                    "setOptedIn - Need the appId");
        }

        try {
            JSONObject params = new JSONObject();
            params.put(PARAM_SNID, snId.toString());
            params.put(PARAM_ZID, zId);
            params.put(PARAM_APPID, appId);
            params.put(PARAM_OPTEDIN, optedIn);

            // The listener here is typed on JSONObject, because this handler unwraps the data as
            // an object rather than an array.
            executeDapiCall(snId,
                    MATCH_SETOPTEDIN, params,
                    new MatchResponseHandler(
                            listener, 421));
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to create setOptedIn request", e);
            listener.onError(429,
                    e.getMessage());
        }
    }

    /**
     * Creates a DAPIRequest and then calls the ConnectionManager to handle
     * making the actual call.
     * 
     * @param snId
     *            The id for the provider in use
     * @param method
     *            The DAPIMethod to put in the request
     * @param params
     *            The params to put into the dapi request
     * @param listener
     *            The listener for the onSuccess/Error callbacks
     */
    private void executeDapiCall(SNID snId, String method,
            JSONObject params, ResponseListener<DAPIResponse1> listener) {

        // Each social network has its own session. If there is no session for snId this throws,
        // and the public callers only catch JSONException, so the exception reaches their caller
        // and never the listener.
        UserSession session = UserSessionManager.getInstance(
                mContext).getSession(snId);
        if (session == null) {
            throw new InvalidParameterException(
                    "User session is null. No valid session found for snid: "
                            + snId);
        }
        Log.d(TAG, params.toString());
        Log.d(TAG, method);
        // The app id placed on the request comes from the session. The appId argument given to the
        // public methods only travels inside the params body.
        DAPIRequest1 dapiRequest = new DAPIRequest1(
                API_URL, method, params.toString(),
                session.mAppId, snId, session.getDapiToken(),
                session.getDapiUser(),
                listener);
        // Called on every request as well as in the constructor, so init must tolerate repeated
        // calls.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * Handles the response from the server, fetches the data from the
     * DAPIResponse1 and returns it as a JSONArray; reports call errors to the
     * listener.
     */
    private class MatchJSONArrayResponseHandler implements
            ResponseListener<
                    DAPIResponse1
                            > {

        /**
         * Every failure path reports this fixed code to the listener, whatever the HTTP or server
         * outcome was.
         */
        private final int mErrorCode;

        private final SocialResponseListener<JSONArray> mListener;

        public MatchJSONArrayResponseHandler(SocialResponseListener<JSONArray> listener,
                int errorCode) {
            this.mErrorCode = errorCode;
            this.mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                DAPIResponse1 content) {

            // A response that is null or not flagged as a success is reported as an error, not as
            // an empty result.
            if (content != null && content.isSuccess()) {
                Log.d(TAG,
                        "onsuccess, responseCode: " + statusCode);
                Log.d(TAG,
                        "onsuccess, content: " + content);

                JSONArray result = null;

                try {
                    String dataString = content.getDataString();

                    Log.d(TAG,
                            "onsucess, getDataString: " + dataString);
                    // A missing data string, or "null" in any letter case, is not parsed. The
                    // listener then receives null from onRequestComplete, so listeners must accept
                    // a null array.
                    if (dataString != null
                            && !dataString.equalsIgnoreCase("null")) {
                        // If the data string is not a JSON array, the catch below sends onError
                        // and onRequestComplete is never called.
                        result = content.getDataJSONArray();
                    }
                } catch (JSONException e) {
                    Log.e(TAG,
                            "Missing data response Array from DAPI response");
                    mListener.onError(
                            mErrorCode, "Match request failed");
                    return;
                }
                Log.d(TAG,
                        "onsuccess, array data: " + result);

                // Exceptions thrown by the listener are logged and swallowed so they don't escape
                // from this callback.
                try {
                    mListener.onRequestComplete(result);
                } catch (Exception e) {
                    Log.e(TAG,
                            "Error notifying listener of the response", e);
                }

            } else {
                Log.e(TAG,
                        "DAPI Match  call request failed: "
                                + (content != null ? content.getMsg() : null));
                // This onError call is not wrapped in a try, unlike the one in onError below, so
                // an exception from the listener here propagates.
                mListener.onError(mErrorCode,
                        "DAPI Match request failed - content null or result is failure");
            }
        }

        /**
         * The response code and content are not passed on. The listener sees mErrorCode and the
         * transport's message.
         */
        @Override
        public void onError(int responseCode, String message,
                DAPIResponse1 content) {
            Log.e(TAG,
                    "Error Connecting to DAPI in Match");
            try {
                mListener.onError(mErrorCode, message);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Match response", e);
            }
        }
    }

    /**
     * Adds no behavior of its own; isOptedIn responses are handled exactly as in
     * MatchJSONArrayResponseHandler.
     */
    private class MatchIsOptedInResponseHandler extends
            MatchJSONArrayResponseHandler {

        public MatchIsOptedInResponseHandler(
                SocialResponseListener<JSONArray> listener, int errorCode) {
            super(listener, errorCode);
        }
    }

    /**
     * Handles the response from the server, fetches the data from the
     * DAPIResponse1 and returns it as a JSONObject; reports call errors to the
     * listener.
     */
    private class MatchResponseHandler implements
            ResponseListener<DAPIResponse1> {

        private final int mErrorCode;

        private final SocialResponseListener<JSONObject> mListener;

        public MatchResponseHandler(SocialResponseListener<JSONObject> listener,
                int errorCode) {
            this.mErrorCode = errorCode;
            this.mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                DAPIResponse1 content) {

            if (content != null && content.isSuccess()) {
                Log.d(TAG,
                        "onsuccess, responseCode: " + statusCode);
                Log.d(TAG,
                        "onsuccess, content: " + content);

                JSONObject result = null;

                try {
                    String dataString = content.getDataString();

                    Log.d(TAG,
                            "onsucess, getDataString: " + dataString);

                    // Besides null and "null", the replies "[null]" and "[false]" also count as no
                    // data. For those the listener gets onRequestComplete(null) instead of a parse
                    // error.
                    if ((dataString != null)
                            && !dataString.equalsIgnoreCase("null")
                            && !dataString.equalsIgnoreCase("[null]")
                            && !dataString.equalsIgnoreCase("[false]"))
                    {
                        result = content.getDataJSONObject();
                    }
                } catch (JSONException e) {
                    Log.e(TAG,
                            "Missing data element from DAPI response");
                    mListener.onError(mErrorCode,
                            "Match request failed");
                    return;
                }
                Log.d(TAG,
                        "onsuccess, data: " + result);

                try {
                    mListener.onRequestComplete(result);
                } catch (Exception e) {
                    Log.e(TAG,
                            "Error notifying listener of the response", e);
                }

            } else {
                Log.e(TAG,
                        "DAPI Match  call request failed: "
                                + (content != null ? content.getMsg() : null));
                mListener.onError(
                        mErrorCode,
                        "DAPI Match request failed - content null or result is failure");
            }
        }

        @Override
        public void onError(int responseCode, String message,
                DAPIResponse1 content) {
            Log.e(TAG,
                    "Error Connecting to DAPI in Match");
            try {
                mListener.onError(mErrorCode, message);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Match response", e);
            }
        }
    }
}
