package com.meldelix.api;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the neighbors.* server methods. Bad arguments or a missing session throw
 * InvalidParameterException. JSON build failures go to the listener with 429, and all other
 * outcomes arrive through the response handler.
 */
public class Neighbors {

    /**
     * The log tag follows the class name, so renaming the class changes the tag.
     */
    static final String TAG = Neighbors.class.getSimpleName();

    private static final String ADD_NEIGHBORS = "neighbors.add";

    private static final String GET_MUTUAL_NEIGHBORS = "neighbors.getMutualNeighbors";

    private static final String GET_NEIGHBORS = "neighbors.get";

    private static final String DELETE_NEIGHBORS = "neighbors.remove";

    private static final String CONFIRM_NEIGHBORS = "neighbors.confirm";

    private static final String DENY_NEIGHBORS = "neighbors.deny";

    private static final String ARE_NEIGHBORS = "neighbors.areNeighbors";

    private static final String PARAM_WITH_TIMESTAMP = "withTimestamp";

    private static final String PARAM_NEIGHBOR_ZID = "neighborZid";

    private static final String PENDING_INVITE = "pendingInvite";

    private static final String PARAM_STATE = "state";

    private static final String PARAM_NEIGHBOR_ZIDS = "neighborZids";

    private static final String PARAM_INCLUDE_PENDING = "includePending";

    // Response data params.
    private static final String RESPONSE_DATA = "data";

    private static final String RESPONSE_RESULT = "result";

    private static final String RESPONSE_FIELD_ZID = "zid";

    private static final String RESPONSE_FIELD_EMAIL = "email";

    private static final String RESPONSE_FIELD_NAME = "name";

    private static final String RESPONSE_FIELD_SNUID = "snUid";

    private static final String RESPONSE_FIELD_APP_USER = "appUser";

    private static final String RESPONSE_FIELD_LOCALE = "locale";

    private static final String RESPONSE_FIELD_LAST_LOGIN = "lastLogin";

    // Types
    private static final String SENT_INVITE = "sentInvite";

    private static Neighbors mNeighbors = null;

    private final Context mContext;

    private Neighbors(Context context) {
        // Hold a reference to the initializing context.
        mContext = context;
    }

    public synchronized static Neighbors getSharedInstance(Context context) {
        if (mNeighbors == null) {
            // Only the application context is stored, so the shared instance doesn't keep the
            // first caller's Activity alive. Later calls reuse the instance and ignore their
            // context.
            mNeighbors = new Neighbors(context.getApplicationContext());
        }
        return mNeighbors;
    }

    /**
     * Adds an array of neighbors in one batch call
     *
     * @param snid         The id for the provider in use
     * @param neighborZids An array of zids
     * @param listener     The listener for the onSuccess/Error callbacks
     */
    public void add(SNID snid, JSONArray neighborZids,
                    SocialResponseListener<ArrayList<Friend>> listener) {
        // A null or empty zid array throws before the listener is checked. So a call with both
        // missing reports the array error. add, confirm, deny and remove share this check and
        // message.
        if (neighborZids == null || neighborZids.length() <= 0) {
            throw new InvalidParameterException(
                    "Must supply at least one neighbor to delete");
        }

        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            // The zid array is sent as given; duplicates and element types are not checked here.
            params.put(PARAM_NEIGHBOR_ZIDS, neighborZids);
            executeDapiCall(snid, ADD_NEIGHBORS, params,
                    new NeighborListResponseHandler(
                            listener, HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create addNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Confirms an array of pendingInvite neighbors in one batch call
     *
     * @param snid         The id for the provider in use
     * @param neighborZids An array of zids
     * @param listener     The listener for the onSuccess/Error callbacks
     */
    public void confirm(SNID snid, JSONArray neighborZids,
                        SocialResponseListener<ArrayList<Friend>> listener) {
        if (neighborZids == null || neighborZids.length() <= 0) {
            throw new InvalidParameterException(
                    "Must supply at least one neighbor to delete");
        }

        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, neighborZids);
            executeDapiCall(snid, CONFIRM_NEIGHBORS, params,
                    new NeighborListResponseHandler(
                            listener, HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create confirmNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Denies an array of pendingInvite neighbors in one batch call
     *
     * @param snid         The id for the provider in use
     * @param neighborZids An array of zids
     * @param listener     The listener for the onSuccess/Error callbacks
     */
    public void deny(SNID snid, JSONArray neighborZids,
                     SocialResponseListener<ArrayList<Friend>> listener) {
        if (neighborZids == null || neighborZids.length() <= 0) {
            throw new InvalidParameterException(
                    "Must supply at least one neighbor to delete");
        }

        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, neighborZids);
            executeDapiCall(snid, DENY_NEIGHBORS, params,
                    new NeighborListResponseHandler(
                            listener, HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create denyNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Deletes an array of neighbors in one batch call
     *
     * @param snid         The id for the provider in use
     * @param neighborZids An array of zids
     * @param listener     The listener for the onSuccess/Error callbacks
     */
    public void remove(SNID snid, JSONArray neighborZids,
                       SocialResponseListener<ArrayList<Friend>> listener) {
        if (neighborZids == null || neighborZids.length() <= 0) {
            throw new InvalidParameterException(
                    "Must supply at least one neighbor to delete");
        }

        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }
        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZIDS, neighborZids);
            // remove passes a different error code from add, confirm and deny, so listeners cannot
            // assume one code for all list changes.
            executeDapiCall(snid, DELETE_NEIGHBORS, params,
                    new NeighborListResponseHandler(
                            listener, 418));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create deleteNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Returns a list of the neighbors
     *
     * @param snid          The id for the provider in use
     * @param withTimestamp Whether the neighbors are requested with timestamps
     * @param listener      The listener for the onSuccess/Error callbacks
     */
    public void get(SNID snid, boolean withTimestamp,
                    SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            // withTimestamp goes both to the server and to the handler, so the response is read in
            // the shape that was requested.
            params.put(PARAM_WITH_TIMESTAMP, withTimestamp);
            executeDapiCall(snid, GET_NEIGHBORS, params,
                    new FriendListResponseHandler(
                            listener, withTimestamp,
                            416));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Returns a list of the users who have sent neighbor invites to this user.
     *
     * @param snid     The id for the provider in use
     * @param listener The listener for the onSuccess/Error callbacks
     */
    public void getPendingInvites(SNID snid,
                                  SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            // Pending and sent invites use the same neighbors.get method as get() and differ only
            // in the state value. Timestamps are never requested for them.
            params.put(PARAM_STATE, PENDING_INVITE);
            executeDapiCall(snid, GET_NEIGHBORS, params, new FriendListResponseHandler(listener,
                    false, 416));
        } catch (JSONException e) {
            final String errorMessage = "Unable to create getPendingNeighborInvites request";
            Log.e(TAG, "Unable to create getNeighbors request", e);
            // The listener gets a fixed message naming the operation rather than the exception
            // text. The exception itself only goes to the log.
            listener.onError(429, errorMessage);
        }
    }

    /**
     * Returns a list of the users this user has sent neighbor invites to.
     *
     * @param snid     The id for the provider in use
     * @param listener The listener for the onSuccess/Error callbacks
     */
    public void getSentInvites(SNID snid,
                               SocialResponseListener<ArrayList<Friend>> listener) {
        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_STATE, SENT_INVITE);
            executeDapiCall(snid, GET_NEIGHBORS, params, new FriendListResponseHandler(listener,
                    false, 416));
        } catch (JSONException e) {
            final String errorMessage = "Unable to create getSentNeighborInvites request";
            Log.e(TAG, "Unable to create getNeighbors request", e);
            listener.onError(429, errorMessage);
        }
    }

    /**
     * Returns a boolean indicating if the current user and zId2 are neighbors or not
     *
     * @param snid           The id for the provider in use
     * @param zId2           The second user's ZID
     * @param includePending If true pending invites are also included.
     * @param listener       The listener for the onSuccess/Error callbacks
     */
    public void areNeighbors(SNID snid, String zId2,
                             boolean includePending,
                             SocialResponseListener<Boolean> listener) {
        // TextUtils.isEmpty rejects both null and "", and a null zid appears in the exception
        // message as "null".
        if (TextUtils.isEmpty(zId2)) {
            throw new InvalidParameterException(
                    "Must supply a non-empty zid to areNeighbors zid2 was "
                            + zId2);
        }
        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZID, zId2);
            params.put(PARAM_INCLUDE_PENDING, includePending);
            // areNeighbors and getMutualNeighbors pass the same error code as remove.
            executeDapiCall(snid, ARE_NEIGHBORS, params,
                    new BooleanResponseHandler(listener,
                            418));
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to create areNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Returns a list of the mutual neighbors between the current user and zId2
     *
     * @param snid           The id for the provider in use
     * @param zId2           The second user's ZID.
     * @param listener       The listener for the onSuccess/Error callbacks
     */
    public void getMutualNeighbors(SNID snid, String zId2,
                                   SocialResponseListener<ArrayList<Friend>> listener) {
        if (TextUtils.isEmpty(zId2)) {
            throw new InvalidParameterException(
                    "Must supply a non-empty zid to getMutualNeighbors zid2 was "
                            + zId2);
        }
        if (listener == null) {
            throw new InvalidParameterException(
                    "Need a listener to callback with the response");
        }

        JSONObject params = new JSONObject();
        try {
            params.put(PARAM_NEIGHBOR_ZID, zId2);
            executeDapiCall(snid,
                    GET_MUTUAL_NEIGHBORS, params, new FriendListResponseHandler(listener, false,
                            418));
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to create getMutualNeighborsRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Creates a DAPIRequest and then calls the ConnectionManager to handle making the actual call.
     *
     * @param snid     The id for the provider in use
     * @param method   The DAPIMethod to put in the request
     * @param params   The params to put into the dapi request
     * @param listener The listener for the onSuccess/Error callbacks
     */
    private void executeDapiCall(SNID snid, String method, JSONObject params,
                                 ResponseListener<DAPIResponse> listener) {
        // With no session for this snid this throws InvalidParameterException. The public methods
        // only catch JSONException, so it reaches their caller rather than the listener.
        UserSession session = UserSessionManager.getInstance(mContext)
                .getSession(snid);
        if (session == null) {
            throw new InvalidParameterException(
                    "User session is null. Not a valid snid: " + snid);
        }
        Log.d(TAG, params.toString());
        Log.d(TAG, method);
        // This is the same endpoint string as Match.API_URL but written out separately, so
        // changing one does not change the other. Requests here use DAPIRequest, so handlers are
        // typed on DAPIResponse.
        DAPIRequest dapiRequest = new DAPIRequest("https://api.social-games.example/",
                method, params.toString(), session.mAppId, snid, session.getDapiToken(),
                session.getDapiUser(), listener);
        // The constructor never initializes the connection manager, so this call before each
        // request is the only initialization Neighbors does.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * Turns a neighbors reply into Friend objects. Without timestamps the data is an array whose
     * entries are zids or user objects; with timestamps it is an object from zid to timestamp, kept
     * in each Friend's params under Friend.KEY_TIMESTAMP. An empty reply gives an empty list. Every
     * failure reaches the listener with the error code given here.
     */
    private class FriendListResponseHandler implements ResponseListener<DAPIResponse> {

        private final SocialResponseListener<ArrayList<Friend>> mListener;

        private final boolean mWithTimestamp;

        private final int mErrorCode;

        public FriendListResponseHandler(SocialResponseListener<ArrayList<Friend>> listener,
                                         boolean withTimestamp, int errorCode) {
            mListener = listener;
            mWithTimestamp = withTimestamp;
            mErrorCode = errorCode;
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse) {
            if (dapiResponse == null || !dapiResponse.isSuccess()) {
                Log.e(TAG, "DAPI Neighbors call request failed: "
                        + (dapiResponse == null ? null : dapiResponse.getMsg()));
                mListener.onError(mErrorCode, "Neighbors request failed - content null or result is failure");
                return;
            }

            ArrayList<Friend> friendList = new ArrayList<Friend>();
            try {
                if (mWithTimestamp) {
                    JSONObject stamps = new JSONObject(dapiResponse.getData());
                    JSONArray zids = stamps.names();
                    for (int i = 0; zids != null && i < zids.length(); i++) {
                        String zid = zids.getString(i);
                        JSONObject params = new JSONObject();
                        params.put(Friend.KEY_TIMESTAMP, stamps.get(zid));
                        friendList.add(new Friend(zid, null, null, params));
                    }
                } else {
                    JSONArray list = new JSONArray(dapiResponse.getData());
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject friendObj = list.optJSONObject(i);
                        if (friendObj == null) {
                            friendList.add(new Friend(list.getString(i)));
                        } else {
                            friendList.add(new Friend(friendObj.getString(RESPONSE_FIELD_ZID),
                                    friendObj.optString(RESPONSE_FIELD_SNUID),
                                    friendObj.optString(RESPONSE_FIELD_NAME), friendObj));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error building neighbors response", e);
                mListener.onError(mErrorCode, "Neighbors request failed");
                return;
            }

            try {
                mListener.onRequestComplete(friendList);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int responseCode, String msg, DAPIResponse dapiResponse) {
            Log.e(TAG, "Error Connecting to DAPI in Neighbors");
            try {
                mListener.onError(mErrorCode, msg);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of Neighbors response", e);
            }
        }
    }

    /**
     * Reads the replies of add, confirm, deny and remove, which list the user's neighbors after
     * the change, exactly as FriendListResponseHandler reads a list without timestamps.
     */
    private class NeighborListResponseHandler extends FriendListResponseHandler {

        public NeighborListResponseHandler(SocialResponseListener<ArrayList<Friend>> listener,
                                           int errorCode) {
            super(listener, false, errorCode);
        }
    }
}
