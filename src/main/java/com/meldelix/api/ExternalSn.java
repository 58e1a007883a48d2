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
 * Thin client for the externalSn DAPI calls. Each call builds a JSON parameter object and attaches
 * the session for the given social network. It hands the request to ConnectionManager and reports
 * results only through the listener passed in.
 */
public class ExternalSn { 

    private static final String TAG = "ExternalSn";
    private static final String PARAM_SNID = "snId";
    private static final String PARAM_ZID = "zid";
    private static final String PARAM_ZIDS = "zids";
    private static final String PARAM_FIELDS = "fields";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_OFFSET = "offset";
    public static final String API_URL = "https://api.social-graph.example/";
    private final Context mContext;
    private static ExternalSn mExternalSn = null;
    public static final String GET_APP_USING_SN_FRIENDS = "externalSn.getAppUsingFriendList";
    public static final String GET_NON_APP_USING_SN_FRIENDS = "externalSn.getNonAppUsingFriendList";
    public static final String GET_SN_FRIENDS = "externalSn.getFriendList";
    public static final String GET_SN_USER_INFO = "externalSn.getUserInfoList";

    //Field values used in get user info api
    public static final String FIELD_ZID = "zid"; // user id,
    public static final String FIELD_SNUID = "snUid"; // Social network id,
    public static final String FIELD_NAME = "name"; // name,
    public static final String FIELD_FIRST_NAME = "firstName"; // first name,
    public static final String FIELD_LAST_NAME = "lastName"; // last name,
    public static final String FIELD_EMAIL = "email"; // email address,
    public static final String FIELD_DOB = "dob"; // dob,
    public static final String FIELD_LOCALE = "locale"; // locale,
    public static final String FIELD_APP_USER = "appUser"; // flag: is it app user?,
    public static final String FIELD_LAST_LOGIN = "lastLogin"; // last app login date,
  
    /**
     * Initialises the shared ConnectionManager with the context given on first creation. Later
     * getSharedInstance calls never reach here, so a different context passed then is ignored.
     */
    private ExternalSn(Context c)
    {
        mContext = c;
        ConnectionManager.INSTANCE.init(mContext);
    }

    /**
     * Get the singleton ExternalSn instance
     * @return the one instance of this class
     */
    public static synchronized ExternalSn getSharedInstance(Context c)
    {
        // Synchronized so that concurrent first calls create only one instance. The first caller's
        // context is kept from then on.
        if (mExternalSn == null)
        {
            mExternalSn = new ExternalSn(c);
        }

        return mExternalSn;
    }

   /**
    * Get the non-app user information for the provided user zids.
    * 
    * @param social_network_id social network of the users
    * @param zids user zids of the non-app users
    * @param fields fields of the information we want about the users
    * @param listener listener for either success or failure of the request
    */
   public void getUserInfoList(SNID social_network_id, JSONArray zids, JSONArray fields, SocialResponseListener<ArrayList<Friend>> listener) 

   {
       // Some parameter checking
       if (listener == null)
       {
           // A missing listener, empty zids or empty fields throw at once on the calling thread.
           // Every later failure, including a missing session, goes to listener.onError with code
           // 429 instead.
           throw ( new InvalidParameterException("Need a listener to callback with the users' info"));
       }
       if (zids == null || zids.length() == 0)
       {
           throw ( new InvalidParameterException("Need valid zids to get users' info."));    
       }
       if (fields == null || fields.length() == 0)
       {
           throw ( new InvalidParameterException("Need the fields that define the information needed about the users"));    
       }
       try
       {
           JSONObject params = new JSONObject();
           params.put(PARAM_SNID, social_network_id.toString());
           params.put(PARAM_ZIDS, zids);
           params.put(PARAM_FIELDS, fields);

           // The session supplies the app id, DAPI token and DAPI user for the request. The
           // exception thrown for a null session is inside the try, so the catch below turns it
           // into a 429 listener error.
           UserSession session = UserSessionManager.getInstance(mContext).getSession(social_network_id);
           if (session == null)
           {
               throw(new IllegalArgumentException("Invalid user session based on snid: " + social_network_id));
           }

           String dapi = GET_SN_USER_INFO;

           DAPIRequest dapiRequest = new DAPIRequest(API_URL,
                   dapi,
                   params.toString(),
                   session.mAppId,
                   social_network_id,
                   session.getDapiToken(),
                   session.getDapiUser(),
                   new ResponseListener<DAPIResponse>()
           {
               @Override
               public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse)
               {
                   Log.d(TAG, "onsuccess, responseCode: " + responseCode);
                   Log.d(TAG, "onsuccess, content: " + dapiResponse);

                   // A null response or a DAPI-level failure goes through this listener's own
                   // onError, which forwards it to the caller. With no response, the message text
                   // ends in "null".
                   if (dapiResponse == null || !dapiResponse.isSuccess())
                   {
                       String failureMsg = dapiResponse == null ? null : dapiResponse.getMsg();
                       Log.e(TAG, "DAPI getSocialUserInfo request failed: " + failureMsg);
                       onError(429, "Error creating/making dapi request" + failureMsg, dapiResponse);
                       return;
                   }
                   JSONObject responseJSON;
                   String responseStr = dapiResponse.getData();
                            
                   // The data is first parsed as one JSON object. If that fails, it is parsed
                   // again as an array, and only an array holding exactly one user is passed on.
                   // Example: an array of one object gives a one-element list, while an array of
                   // two objects is reported as an error.
                   try {
                       responseJSON = new JSONObject(responseStr);

                   }catch (JSONException jsonParseException) 
                   {
                       /* 
                        * The data may also be a JSON array of users.
                        */

                       try 
                       {
                           Log.d(TAG, "Invalid JSONObject.  Probably JSONArray: " + jsonParseException.getMessage());

                           JSONArray jsonArray = new JSONArray(responseStr);
                           Friend userInfo;
                           // Only a single-element array is accepted
                           if (jsonArray.length() == 1)
                           {
                               userInfo = createFriendFromJSON(jsonArray.getJSONObject(0));

                               ArrayList<Friend> friendsList = new ArrayList<Friend>();
                               friendsList.add(userInfo);

                               try
                               {
                                   listener.onRequestComplete(friendsList);
                               }
                               catch (Exception e)
                               {
                                   Log.e(TAG, "Error notifying listener of getSocialNetworkUser response", e);
                               }
                           }
                           else
                           {
                               Log.d(TAG, "Received JSONArray of friends, but number is " + jsonArray.length() + " instead of 1");
                               // Arrays with zero users and arrays with two or more both end here.
                               onError(429, "Received JSONArray of friends from getSocialNetworkUser but only expected one element", dapiResponse);
                           }
                       } catch (JSONException e2)
                       {
                           Log.e(TAG, "Failed to parse JSON response from getSocialNetworkUser: " + e2.getMessage());
                           onError(429, "Failed to parse JSON response from getSocialNetworkUser: " + e2.getMessage(), dapiResponse);
                       }
                       // Every array outcome returns here, so the object path below runs only when
                       // the first parse succeeded.
                       return;
                   }

                   // When the object has no zid, createFriendFromJSON returns null and that null
                   // is still placed in the one-element list below.
                   Friend userInfo = createFriendFromJSON(responseJSON);

                   // Exceptions thrown by the caller's listener are logged and kept here, so they
                   // never reach the networking layer or trigger onError a second time.
                   try
                   {
                       ArrayList<Friend> friendList = new ArrayList<Friend>();
                       friendList.add(userInfo);
                       listener.onRequestComplete(friendList);
                   }
                   catch (Exception e)
                   {
                       Log.e(TAG, "Error notifying listener of getSocialNetworkUser response", e);
                   }

               }

               @Override
               public void onError(int errorCode, String msg, DAPIResponse dapiResponse)
               {
                   Log.e(TAG, msg);
                   // Every failure reaches the caller with code 429, whatever errorCode the
                   // network layer supplied.
                   listener.onError(429, "onError: " + msg);
               }
           });
           ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
       }
       catch (Exception e)
       {
           Log.e(TAG, e.getMessage());
           listener.onError(429, "Error creating/making dapi request " + e.getMessage());
       }
   }

    /**
     * Get the list of friends that are not necessarily app-user friends.
     * 
     * @param social_network_id social network id
     * @param zid the user whose friends' info is desired
     * @param fields the friend info fields we want (e.g. zid, name, etc.)
     * @param listener the listener has the method to handle the response - either success or failure
     */
    public void getFriendList(SNID social_network_id, String zid, JSONArray fields, String limit, String offset, 
            final SocialResponseListener<ArrayList<Friend>> listener)

    {
        getFriends(GET_SN_FRIENDS, social_network_id, zid, fields, limit, offset, listener);

    }



      /**
    * Get the social network app user info for the provided user zid.
    * 
    * @param social_network_id social network id
    * @param zid uid of user whose appUsing friends info we want
    * @param fields fields of the information we want about the users
    * @param listener listener for either success or failure of the request
    */
    public void getAppUsingFriendList(SNID social_network_id, String zid, JSONArray fields, String limit, String offset,
            final SocialResponseListener<ArrayList<Friend>> listener) 
    {
        getFriends(GET_APP_USING_SN_FRIENDS, social_network_id, zid, fields, limit, offset, listener);
    }
   
       /**
    * Get the social network non-app user info for the provided user zid.
    * 
    * @param social_network_id social network id
    * @param zid uid of user whose non-app-using friends info we want
    * @param fields fields needed from non-app user friends (firstName, lastName, name,email,isAppUser)
    * @param listener listener for either success or failure of the request
    */
   public boolean getNonAppUsingFriendList(SNID social_network_id, String zid, JSONArray fields, String limit, String offset, final SocialResponseListener<ArrayList<Friend>> listener) 
   {
        getFriends(GET_NON_APP_USING_SN_FRIENDS, social_network_id, zid, fields, limit, offset, listener);
        // Always returns true. The value says nothing about the request, whose outcome arrives
        // only through the listener.
        return true;
   }


    /**
     * Shared body of the three friend-list calls, where dapi selects the endpoint. A null listener
     * or empty zid throws, while request-building failures go to listener.onError with code 411.
     */
    private void getFriends(String dapi, SNID social_network_id, String zid, JSONArray fields, String limit, String offset, 
                                final SocialResponseListener<ArrayList<Friend>> listener)
    {
        // Some parameters to check for
        if (listener == null)
        {
            throw ( new InvalidParameterException("Need a listener to callback with the appUsing friends' info"));
        }
        if (TextUtils.isEmpty(zid))
        {
            throw ( new InvalidParameterException("Need valid zid to get appUsing friends"));    
        }
        if (fields == null || fields.length() == 0)
        {
            listener.onError(429, "Need the fields that define the information needed about the appUsingFriends");
            return;
        }
        try
        {
            JSONObject params = new JSONObject();
            params.put(PARAM_SNID, social_network_id.toString());
            params.put(PARAM_ZID, zid);
            params.put(PARAM_FIELDS, fields);
            //Ignore limit and offset params if either is null or empty
            if(!TextUtils.isEmpty(limit) && !TextUtils.isEmpty(offset))
            {
                // Example: limit "50" with an empty offset sends neither key.
                params.put(PARAM_LIMIT, limit);
                params.put(PARAM_OFFSET, offset);
            }

            UserSession session = UserSessionManager.getInstance(mContext).getSession(social_network_id);
            if (session == null)
            {
                throw(new IllegalArgumentException("Invalid user session based on snid: " + social_network_id));
            }

            // Each request gets its own FriendListResponseListener wrapping the caller's listener.
            DAPIRequest dapiRequest = new DAPIRequest(API_URL,
                    dapi,
                    params.toString(),
                    session.mAppId,
                    social_network_id,
                    session.getDapiToken(),
                    session.getDapiUser(),
                    new FriendListResponseListener(listener));
            ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Could not complete getFriends request: ", e);
            listener.onError(411, "Could not complete getFriends request: " + e.getMessage());
        }
    }



    /**
     * Builds a Friend from one user object. zid is required and snUid and name are optional.
     * Returns null only when getString throws for zid, so callers must allow for a null result.
     */
    final Friend createFriendFromJSON(JSONObject friendObj)
    {
        Friend friend = null;
        try
        {
            String zid = friendObj.getString(FIELD_ZID);
            // A value with no colon is kept whole, because indexOf gives -1 and substring(0) is
            // the full string. Example: "a:b:c" becomes "b:c". A missing snUid gives an empty uid.
            String uid = friendObj.optString(FIELD_SNUID).substring(friendObj.optString(FIELD_SNUID).indexOf(":")+1); // remove the prefix up to the first colon
            String name = friendObj.optString(FIELD_NAME);
            friend = new Friend(zid, uid, name, friendObj);

        }
        catch (JSONException e)
        {
            Log.e(TAG, "Friend format read failure", e);
        }

        return friend;
    }

    /**
     * Adapts DAPI callbacks for the friend-list calls to the caller's listener. Every error is
     * reported as 411, regardless of the network code.
     */
    class FriendListResponseListener implements ResponseListener<DAPIResponse> 
    {
        SocialResponseListener<ArrayList<Friend>> mListener;

        /**
         * Constructor.
         * @param listener the listener that will receive the callback when the request is completed or error occurs.
         */
        FriendListResponseListener(SocialResponseListener<ArrayList<Friend>> listener)
        {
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
           Log.d(TAG, "onError, errorCode: " + responseCode + ", errorMessage: " + msg + ", content: " + dapiResponse);
           try
           {
               mListener.onError(411, msg);
           }
           catch (Exception e)
           {
               Log.e(TAG, "Error notifying listener of getFriend response", e);
           }
       
       }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse)
        {
            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + dapiResponse);

            if (dapiResponse == null || !dapiResponse.isSuccess())
            {
                String failureMsg = dapiResponse == null ? null : dapiResponse.getMsg();
                Log.e(TAG, "DAPI getFriends request failed: " + failureMsg);
                mListener.onError(411, "DAPI getFriends request failed: " + failureMsg);
                return;
            }

            // Parse response and return friendlist in listener to caller
            ArrayList<Friend> friendList = null;
            JSONObject responseObj;
            try
            {
                // Unlike getUserInfoList, only a JSON object is accepted here, and the friends are
                // read from its "list" array.
                responseObj = new JSONObject(dapiResponse.getData());
            } 
            catch (JSONException e)
            {
                Log.e(TAG, "Failed to parse JSON data", e);
                mListener.onError(411, "Failed to parse JSON data" + e.getMessage());
                return;
            }

            JSONArray jsonResultArray = responseObj.optJSONArray("list");
            final int size = jsonResultArray == null ? 0 : jsonResultArray.length();
            // Zero entries leave friendList null, so the caller receives null rather than an empty
            // list.
            if (size > 0)
            {
                friendList = new ArrayList<Friend>(size);
                for (int i = 0; i < size; ++i)
                {
                    try
                    {
                        JSONObject friendObj = jsonResultArray.getJSONObject(i);
                        Friend friend = createFriendFromJSON(friendObj);
                        // Entries without a zid are skipped and the remaining friends are still
                        // delivered.
                        if (friend != null)
                        {
                            friendList.add(friend);
                        }
                    }
                    catch (JSONException jsonEx)
                    {
                        // A single entry that is not an object aborts the whole response, and
                        // friends parsed so far are dropped.
                        Log.e(TAG, "Error building getFriends response",jsonEx);
                        mListener.onError(411, "Error building getFriends response" + jsonEx.getMessage());
                        return;
                    }
                }
            }
            try
            {
                mListener.onRequestComplete(friendList);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error notifying listener of getFriend response", e);
            }
        }
    }

}
