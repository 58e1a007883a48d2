/*
 * Sends friend queries for the current user to a social graph service and hands the results to a
 * caller's listener. Each public method checks its arguments, builds a JSON params object and
 * passes it to executeDapiCall. That method looks up the UserSession for the given network, wraps
 * everything in a DAPIRequest and runs it through the shared ConnectionManager. Replies come back
 * on a response handler: friend-list calls use FriendListResponseHandler, which turns the "list"
 * array into Friend objects. One shared instance holds the application context used for every
 * session lookup.
 */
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public call maps to one of the dapi method names below, sent as the dapi argument of the
 * request, together with the matching JSON params.
 */
public class Friends {
    static final String TAG = Friends.class.getSimpleName();

    /**
     * Keys for the JSON params object that is serialized into the request body; the network key
     * here is lowercase "snid".
     */
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_WITH_INFO = "withInfo";
    private static final String PARAM_FRIEND_ZIDS = "friendZids";
    private static final String PARAM_FRIEND_ZID = "friendZid";
    private static final String PARAM_OPT_IN_CHECK_ON = "optInCheckOn";
    private static final String PARAM_FILTER_NEIGHBORS = "filterNeighbors";
    private static final String PARAM_FILTER_FRIENDS = "filterFriends";
    private static final String PARAM_ALL_FRIENDS = "allFriends";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_STATE = "state";
    private static final String PARAM_FORCE_REFRESH = "forceRefresh";
    private static final String PARAM_MUTUAL_FRIENDS_THRESHOLD = "mutualFriendsThreshold";
    private static final String PARAM_INCLUDE_PENDING = "includePending";

    //Response keys
    private static final String RESPONSE_DATA = "data";
    private static final String RESPONSE_RESULT = "result";
    private static final String PENDING_INVITE = "pendingInvite";
    private static final String SENT_INVITE = "sentInvite";

    //Dapis
    private static final String GET_LIST = "friends.getList";
    private static final String ARE_FRIENDS = "friends.areFriends";
    private static final String GET_MUTUAL_FRIENDS = "friends.getMutualFriends";
    private static final String GET_ACTIVE_FRIENDS = "friends.getActiveFriends";
    private static final String GET_NON_NEIGHBOR_FRIENDS = "friends.getNonNeighborFriends";
    private static final String GET_ACTIVE_FRIENDS_OF_FRIENDS = "friends.getActiveFriendsOfFriends";

    /**
     * Application context set once by getSharedInstance; used for session lookup and
     * ConnectionManager initialization.
     */
    private final Context mContext;
    /**
     * Lazily created shared instance; access goes through the synchronized getSharedInstance.
     */
    private static Friends mFriends;

    /**
     * Private so instances come only from getSharedInstance.
     */
    private Friends(Context c)
    {
        mContext = c;
    }

    /**
     * Get the singleton Friends instance
     * @return the one instance of this class
     */
    public static synchronized Friends getSharedInstance(Context c)
    {
        // The lock on getSharedInstance means concurrent first calls still create one instance;
        // later calls return it and ignore their context argument.
        if (mFriends == null)
        {
            // Keeps the application context rather than the caller's context, because the instance
            // outlives any single caller.
            mFriends = new Friends(c.getApplicationContext());
        }

        return mFriends;
    }

    /**
     * Throws InvalidParameterException when no session exists for snid; the public callers catch
     * only JSONException, so this failure reaches their caller synchronously instead of going to
     * the listener.
     */
    private void executeDapiCall(SNID snid, String dapi, JSONObject params, ResponseListener<DAPIResponse> handler)
    {
        // The session supplies the app id, token and user that authenticate the request.
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
        if (session == null)
        {
            throw ( new InvalidParameterException(
                    "User session is null. No valid session found for snid: " + snid));
        }

        Log.d(TAG,params.toString());
        Log.d(TAG,dapi);

        // Params travel as a JSON string; handler receives the asynchronous success or error
        // callback.
        DAPIRequest dapiRequest = new DAPIRequest(
                "https://api.social-graph.example/", dapi, params.toString(), session.mAppId, snid, session.getDapiToken(), session.getDapiUser(), handler);
        // Initializing ConnectionManager here, right before executing, means callers need no
        // separate setup step before the first request.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
    }

    /**
     * Gets the list of friends for the specified SNID
     */
    public void getList(SNID snid, SocialResponseListener<ArrayList<Friend>> listener)
    {
        // A missing listener is thrown at once, since there would be nowhere to report later
        // failures.
        if (listener == null)
        {
            throw ( new InvalidParameterException(
                    "Need a listener to callback with the response"));
        }

        JSONObject params = new JSONObject();
        try
        {
            params.put(PARAM_WITH_INFO, true);
            params.put(PARAM_SNID, snid);
            params.put(PARAM_WITH_INFO, true);

            executeDapiCall(snid, GET_LIST, params, new FriendListResponseHandler(listener, 411){});
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Unable to create getFriendsRequest",e);
            // Only the put calls can throw JSONException here; in that case no request is sent and
            // the listener gets code 429 with the exception message.
            listener.onError(429,e.getMessage());
        }
    }

    /**
     * Determines if the user and friend are friends
     * @param friendZid The other friend of the pair
     */
    public void areFriends(SNID snid, String friendZid, SocialResponseListener<Boolean> listener)
    {
        // Same check with pending friendships excluded.
        areFriends(snid, friendZid, false, listener);
    }


    public void areFriends(SNID snid, String friendZid, boolean includePending, SocialResponseListener<Boolean> listener)
    {
        // friendZid is checked before the listener, so an empty zid throws even when the listener
        // is also null.
        if (TextUtils.isEmpty(friendZid))
        {
            throw ( new InvalidParameterException(
                    "Must supply a non-empty zid to areFriends: friendZid was " + friendZid));

        }

        if (listener == null)
        {
            throw ( new InvalidParameterException(
                    "Need a listener to callback with the response"));
        }

        // Unlike getList, the network id is stored as its string form.
        JSONObject params = new JSONObject();
        try
        {
            params.put(PARAM_FRIEND_ZID, friendZid);
            params.put(PARAM_INCLUDE_PENDING, includePending);
            params.put(PARAM_SNID, snid.toString());

            executeDapiCall(snid, ARE_FRIENDS, params, new BooleanResponseHandler(listener, 418));
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Unable to create areFriendsRequest",e);
            listener.onError(429,e.getMessage());
        }


    }

    /**
     * Gets mutual friends between the user and specified friend
     * @param friendZid The other friend of the pair
     */
    public void getMutualFriends(SNID snid, String friendZid,
                                 SocialResponseListener<ArrayList<Friend>> listener)
    {
        if (TextUtils.isEmpty(friendZid))
        {
            throw ( new InvalidParameterException(
                    "Must supply two non-empty zids to areFriends zid2 was " +
                            friendZid));
        }

        // Asks for friend objects, so the reply is parsed by the friend-list handler into Friend
        // entries.
        JSONObject params = new JSONObject();
        try
        {
            params.put(PARAM_FRIEND_ZID, friendZid);
            params.put(PARAM_SNID, snid.toString());
            params.put(PARAM_WITH_INFO, true); //This retrieves the friend objects

            executeDapiCall(snid, GET_MUTUAL_FRIENDS, params, new FriendListResponseHandler(listener, 418));
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Unable to create getMutualFriendsRequest",e);
            listener.onError(429,e.getMessage());
        }

    }

    /**
     * Get the list of active friends
     */
    public void getActiveFriends(SNID snid, SocialResponseListener<ArrayList<Friend>> listener)
    {
        // Defaults both the neighbor filter and the opt-in check to off.
        getActiveFriends(snid, false, false, listener);
    }
    
    public void getActiveFriends(SNID snid, boolean filterNeighbors, boolean optInCheckOn, SocialResponseListener<ArrayList<Friend>> listener)
    {
        if (listener == null)
        {
            throw ( new InvalidParameterException(
                    "Need a listener to callback with the response"));
        }

        JSONObject params = new JSONObject();
        try
        {
            params.put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
            params.put(PARAM_OPT_IN_CHECK_ON, optInCheckOn);
            params.put(PARAM_SNID, snid.toString());
            params.put(PARAM_WITH_INFO, true); //This retrieves the friend objects

            executeDapiCall(snid, GET_ACTIVE_FRIENDS, params, new FriendListResponseHandler(listener, 418));
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Unable to create getActiveFriendsRequest",e);
            listener.onError(429, e.getMessage());
        }

    }

    /**
     * Get active friends of friends
     * @param snid Current user's snid
     * @param limit Positive limit sent with the request
     * @param filterNeighbors Whether or not to filter friends who are already neighbors
     * @param mutualFriendsThreshold Minimum number of mutual friends; sent only if positive
     * @param filterFriends Whether or not to filter the current user's friends
     * @param allFriends Whether to fetch for all friends
     * @param forceRefresh Whether to force a refresh of the data
     * @param listener Listener who receives the resulting friend list
     */
    public void getActiveFriendsOfFriends(SNID snid, 
            int limit, 
            boolean filterNeighbors, 
            int mutualFriendsThreshold, 
            boolean filterFriends,
            boolean allFriends,
            boolean forceRefresh, 
            SocialResponseListener<ArrayList<Friend>> listener)
    {
        if (listener == null)
        {
            throw ( new InvalidParameterException(
                    "Need a listener to callback with the response"));
        }

        // Rejects zero or negative limits before building params, e.g. limit 0 throws while limit
        // 25 proceeds.
        if(limit <= 0)
        {
            throw ( new InvalidParameterException(
                    "getActiveFriendsOfFriends - Must pass a non-zero limit"));
        }
        else
        {
            try
            {
                JSONObject params = new JSONObject();
                params.put(PARAM_SNID, snid);
                params.put(PARAM_LIMIT, limit);
                params.put(PARAM_FILTER_NEIGHBORS, filterNeighbors);
                params.put(PARAM_FILTER_FRIENDS, filterFriends);
                params.put(PARAM_FORCE_REFRESH, forceRefresh);
                params.put(PARAM_ALL_FRIENDS, allFriends);
                params.put(PARAM_WITH_INFO, true); //This retrieves the friend objects

                // A threshold of zero or less leaves the key out entirely, e.g. 3 sends
                // mutualFriendsThreshold=3 while 0 sends no threshold key.
                if(mutualFriendsThreshold > 0)
                {
                    params.put(PARAM_MUTUAL_FRIENDS_THRESHOLD, mutualFriendsThreshold);
                }

                executeDapiCall(snid, 
                        GET_ACTIVE_FRIENDS_OF_FRIENDS, params, new FriendListResponseHandler(listener, 415));
            }
            catch (JSONException e)
            {
                Log.e(TAG,"Unable to create addNeighborsRequest",e);
                listener.onError(429, e.getMessage());
            }
        }
    }

    /**
     * Get a list of friends that are not neighbors
     */
    public void getNonNeighborFriends(SNID snid, SocialResponseListener<ArrayList<Friend>> listener)
    {
        if (listener == null)
        {
            throw ( new InvalidParameterException(
                    "Need a listener to callback with the response"));
        }

        // Same pattern as getList, with this handler reporting failures under code 416.
        JSONObject params = new JSONObject();
        try
        {
            params.put(PARAM_WITH_INFO, true);
            params.put(PARAM_SNID, snid.toString());
            executeDapiCall(snid, GET_NON_NEIGHBOR_FRIENDS, params, new FriendListResponseHandler(listener, 416));
        }
        catch (JSONException e)
        {
            Log.e(TAG,"Unable to create getNonNeighborFriends",e);
            listener.onError(429,e.getMessage());
        }

    }

    /**
     * Adapts DAPI callbacks to a SocialResponseListener of Friend lists; every failure it reports
     * carries the single error code given at construction, whatever code the transport supplied.
     */
    class FriendListResponseHandler implements ResponseListener<DAPIResponse>
    {
        /**
         * Chosen per request by the caller, e.g. 418 for mutual and active friends, 415 for
         * friends of friends.
         */
        private final int mErrorCode;
        private final SocialResponseListener<ArrayList<Friend>> mListener;

        /**
         * Constructor.
         * @param listener the listener that will receive the callback when the request is completed or error occurs.
         * @param errorCode error code for this response listener specific request.
         */
        public FriendListResponseHandler(SocialResponseListener<ArrayList<Friend>> listener, int errorCode)
        {
            mErrorCode = errorCode;
            mListener = listener;
        }

       /**
        * This method accepts a failed response code and message
        *
        * @param responseCode Integer code for the reason of the failure.
        * @param msg Reason for failure.
        * @param dapiResponse response content - can be null
        */
       @Override
       public void onError(int responseCode, String msg, DAPIResponse dapiResponse)
       {
           // The transport's responseCode and response body are only dropped here, not forwarded;
           // the listener sees mErrorCode and msg.
           Log.e(TAG,"Error Connecting to DAPI in Social Graph");
           // A listener that throws is logged instead of letting the exception escape into the
           // network callback.
           try
           {
               mListener.onError(mErrorCode,msg);
           }
           catch (Exception e)
           {
               Log.e(TAG,"Error notifying listener of getFriend response", e);
           }

       }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse)
        {
            // Both a non-null response and a success flag are required; anything else goes to the
            // final else branch.
            if (dapiResponse != null && dapiResponse.isSuccess())
            {
                Log.d(TAG, "onsuccess, responseCode: " + responseCode);
                Log.d(TAG, "onsuccess, content: " + dapiResponse);

                JSONObject responseObj;
                // Parse response and return friendlist in listener to caller
                try
                {
                    // The data payload must parse as a JSON object; otherwise the listener gets a
                    // generic failure.
                    responseObj = dapiResponse.getDataJSONObject();
                }
                catch (JSONException e)
                {
                    Log.e(TAG,"Missing data element from DAPI response");
                    mListener.onError(mErrorCode, "Friends request failed");
                    return;
                }

                // A reply without a "list" key counts as failure even if the call succeeded.
                if (responseObj != null && responseObj.has("list"))
                {
                    JSONArray jsonResultArray;
                    try
                    {
                        // Fails when "list" exists but is not a JSON array.
                        jsonResultArray = responseObj.getJSONArray("list");
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "Missing data element from DAPI response");
                        mListener.onError(mErrorCode, "Friends request failed");
                        return;
                    }

                    final int size = jsonResultArray.length();
                    // An empty array leaves friendList null, so {"list":[]} completes with null
                    // rather than an empty list.
                    ArrayList<Friend> friendList = null;
                    if (size > 0)
                    {
                        friendList = new ArrayList<Friend>(size);
                        for (int i =0; i<size; i++)
                        {
                            try
                            {
                                // Each element is read as a string and parsed again, so it may be
                                // a JSON object or a string holding one.
                                JSONObject friendObj = new JSONObject(jsonResultArray.getString(i));
                                // Only zid is required; snUid, firstName and lastName default to
                                // empty strings, e.g. "Ana" and "Lee" give "Ana Lee", and both
                                // missing give a single space.
                                String zid = friendObj.getString("zid");
                                String snuid = friendObj.optString("snUid");
                                String name = friendObj.optString("firstName") + " "
                                    + friendObj.optString("lastName");
                                friendList.add(new Friend(zid,snuid,
                                        name, friendObj));
                            }
                            catch (Exception jsonEx)
                            {
                                // One bad element ends the whole reply with an error; no partial
                                // list is delivered.
                                Log.e(TAG,"Error building dapi response",jsonEx);
                                mListener.onError(mErrorCode, "Friends request failed");
                                return;
                            }
                        }
                    }
                    try
                    {
                        // Reached only after every element parsed; listener exceptions are logged,
                        // not rethrown.
                        mListener.onRequestComplete(friendList);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"Error notifying listener of the response", e);
                    }
                }
                else
                {
                    Log.w(TAG, "DAPI Friends  call request failed: ");

                    mListener.onError(mErrorCode, "Friends request failed - object null or no list object");
                }
            }
            else
            {
                // A null response logs the text "null" as the failure message.
                Log.e(TAG, "DAPI Friends  call request failed: " + (dapiResponse == null ? null : dapiResponse.getMsg()));

                mListener.onError(mErrorCode, "Friends request failed - content null or result is failure");
            }

        }
    }

}
