package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module that allows users register and unregister a device
 * to Game Service Push Notification
 */
public class PushNotification extends DAPIClient 
{
    public static final String TAG = PushNotification.class.getSimpleName();
    /**
     * Singleton: the first caller's context and SNID are kept for the life of the process. Later
     * calls with a different SNID still get this same instance.
     */
    private static PushNotification mPushNotification = null;
    
    private String mPackageName;
    /**
     * Cached once in the constructor and never replaced. Every call reads mZid from this session
     * at call time.
     */
    private final UserSession mUserSession;
    /**
     * Optional. When null, addToContactList leaves out the skuId key.
     */
    private String mMobileMasterGameId;
    /**
     * Optional. When null, addToContactList leaves out the clientId key.
     */
    private String mClientId;
    
    /**
     * constructor
     * @param context           - activity context
     * @param snidUser          - SNID for the user calling this API
     */
    private PushNotification(Context context, SNID snidUser)
    {
        // Holds the application context, so the client does not keep an activity alive.
        super(context.getApplicationContext(), snidUser);
        mPackageName = context.getPackageName();

        // cache the user session at this point
        mUserSession = this.getUserSession();
        // Fails construction outright rather than leaving a client whose calls would all need a
        // zid it cannot supply.
        if(mUserSession == null)
        {
            // getSharedInstance lets this propagate and leaves the singleton null, so a later call
            // will try again.
            throw new IllegalArgumentException("Could not acquire user session based on SNID: " + snidUser);
        }
    }
    
    /**
     * get shared instance of the PushNotification
     * @param context           - activity context
     * @param snidUser          - SNID for the user calling this API
     * @return
     */
    public synchronized static PushNotification getSharedInstance(Context context, SNID snidUser)
    {
        if (mPushNotification == null) 
        {
            // Only reached on the first successful call. The context and SNID of later calls are
            // ignored.
            mPushNotification = new PushNotification(context.getApplicationContext(), snidUser);
        }

        return mPushNotification;
    }

    /**
     * Sets the master game id that is sent as skuId when registering a device.
     * @param masterGameId
     */
    public void setMobileMasterGameId (String masterGameId)
    {
        mMobileMasterGameId = masterGameId;
    }
    
    /**
     * Set the clientId to get the clientId specific data.
     * @param clientId
     */
    public void setClientId (String clientId)
    {
        mClientId = clientId;
    }

    /**
     * Helper for converting booleans into a string used for notifications. 
     */
    public static String getPermissionString(boolean permission)
    {
        return permission? "on" : "off";
    }

    /**
     * Helper for converting the permission string that the server sends us to a boolean value. 
     */
    public static Boolean getPermissionAsBoolean(String permission)
    {
        // Only the exact string "on" maps to TRUE, so "ON" or "yes" give FALSE. A null permission
        // throws NullPointerException.
        return (permission.equals("on"))? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * sets the packageName for this application
     * @param packageName   - caller's package name
     */
    public void setPackageName (String packageName)
    {
        // A null argument is ignored and the previous package name stays, so this can never clear
        // mPackageName.
        if (packageName != null) 
        {
            mPackageName = packageName;
        }
    }
    
    /**
     * register the user's device push notification token to GSS
     * 
     * \par DAPI Key:
     *      pushNotification.addToContactList
     *  
     * @param token             - device specific key value
     * @param udId              - user defined id
     * @param callback          - callback handler
     */
    public void addToContactList(String token, 
                                 String udId, 
                                 PushNotificationResponseListener<Boolean> callback)
    {
        // Request shape: {platform, contact:{appId, udId, token, skuId?, clientId?}, zid}.
        JSONObject args = new JSONObject();
        JSONObject params = new JSONObject();
        try
        {
            params.put("appId", mPackageName);
            params.put("udId", udId);
            params.put("token", token);
            
            if(mMobileMasterGameId != null)
            {
                params.put("skuId", mMobileMasterGameId);
            }

            if (mClientId != null) {
                params.put("clientId", mClientId);
            }
            
            args.put("platform", "android");
            args.put("contact", params);
            args.put("zid", mUserSession.mZid);
            // The catch below only covers building and issuing the request. This method never
            // notifies the callback itself when that fails.
            this.call("pushNotification.addToContactList",
                      args.toString(),
                      new DAPIResponseHandler<Boolean>(this, "registerToken", callback)
                      {
                          @Override
                          public Boolean parse(String responseText) throws JSONException
                          {
                              // The response body is ignored. Reaching parse is treated as
                              // success.
                              return true;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call addToContactList", ex);
        }
    }
    
    /**
     * retrieves the stored user's device ids
     * 
     * \par DAPI Key:
     *      pushNotification.getContactList
     * 
     * @param type              - optional filter, may be null
     * @param callback          - callback handler
     */
    public void getContactList(FilterType type, PushNotificationResponseListener<JSONObject> callback)
    {
        // Request shape: {platform, zid, filter?}. With a null type the filter key is left out.
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            
            if (type != null) {
                // Sends the lower-case wire value, e.g. FilterType.GAME becomes "game".
                args.put("filter", type.toString());
            }

            this.call("pushNotification.getContactList",  
                      args.toString(), 
                      new DAPIResponseHandler<JSONObject>(this, "getDeviceList",
                                                                              callback)
                      {
                          @Override
                          public JSONObject parse(String responseText) throws JSONException 
                          {
                              // Throws JSONException when the body is not a JSON object, and that
                              // exception propagates out of parse.
                              return new JSONObject(responseText);
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call getDeviceList", ex);
        }
    }
    
    /**
     * un-register the user's device token from GSS
     * 
     * \par DAPI Key:
     *      pushNotification.removeFromContactList
     * 
     * @param token             - device specific key value
     * @param type              - optional filter, may be null
     * @param callback          - callback handler
     */
    public void removeFromContactList(String token, FilterType type, PushNotificationResponseListener<Boolean> callback)
    {
        JSONObject args = new JSONObject();
        JSONObject contact = new JSONObject();
        try
        {
            // appId here comes from getAppId(), not from mPackageName, so setPackageName has no
            // effect on this request.
            contact.put("appId", getAppId());
            contact.put("token", token);
            args.put("platform", "android");
            args.put("contact", contact);
            args.put("zid", mUserSession.mZid);

            if (type != null) {
                args.put("filter", type.toString());
            }

            this.call("pushNotification.removeFromContactList",
                      args.toString(), 
                      new DAPIResponseHandler<Boolean>(this, "removeDeviceFromList",
                                                                          callback)
                      {
                          @Override
                          public Boolean parse(String responseText) throws JSONException
                          {
                              return true;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call removeFromContactList", ex);
        }
    }
    
    /**
     * This sets the user-level permission for transactional or marketing notifications.
     * 
     * @param groupType Type of group permission to set
     * @param enabled   true to allow push notifications for the given group
     * @param callback  Response handler callback
     */
	public void setUserLevelPermission(GroupType groupType,
									   boolean enabled,
                                       PushNotificationResponseListener<Boolean> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            // A null groupType throws here, and the call is skipped and only logged.
            args.put("group", groupType.toString());
            // Sends "on" or "off", matching what getPermissionAsBoolean reads back.
            args.put("permission",  getPermissionString(enabled));

            this.call("pushNotification.setUserLevelPermission",
                      args.toString(), 
                      new DAPIResponseHandler<Boolean>(this, "setUserLevelPermission", callback)
                      {
                          @Override
                          public Boolean parse(String responseText) throws JSONException 
                          {
                              return true;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call setUserLevelPermission", ex);
        }
	}
	
	/**
	 * This sets the application-level permission for transactional or marketing notifications.
	 * This is used to set the entire application's notification permissions.
	 * 
	 * @param groupType Type of group permission to set
	 * @param enabled   true to allow push notifications for the given group
	 * @param callback  Response handler callback
	 */
	public void setAppLevelPermission(GroupType groupType,
			                          boolean enabled,
			                          PushNotificationResponseListener<Boolean> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            args.put("group", groupType.toString());
            args.put("permission", getPermissionString(enabled));

            this.call("pushNotification.setAppLevelPermission",
                      args.toString(), 
                      new DAPIResponseHandler<Boolean>(this, "setAppLevelPermission",callback)
                      {
                          @Override
                          public Boolean parse(String responseText) throws JSONException 
                          {
                              return true;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call setAppLevelPermission", ex);
        }
	}
	
	/**
	 * Set the permission level for a specific message type. 
	 * 
	 */
	public void setMessageLevelPermission(int messageType, 
		                                  boolean enabled, 
		                                  PushNotificationResponseListener<JSONObject> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            // Sent as a decimal string, e.g. 7 becomes "7".
            args.put("messageType", String.valueOf(messageType));
            args.put("permission", getPermissionString(enabled));
            
            this.call("pushNotification.setMessageLevelPermission",
                      args.toString(), 
                      new DAPIResponseHandler<JSONObject>(this, "setMessageLevelPermission",callback)
                      {
                          @Override
                          public JSONObject parse(String responseText) throws JSONException 
                          {
                              // The callback always receives null here, whatever the server
                              // returns.
                              return null; 
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call setMessageLevelPermission", ex);
        }
	}
	
	/**
	 * Retrieves the user's global permission level and group permissions. 
	 * 
	 * @param callback
	 */
	public void getPermissionList(PushNotificationResponseListener<PushNotificationPermissions> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);

            this.call("pushNotification.getPermissionList",
                      args.toString(), 
                      new DAPIResponseHandler<PushNotificationPermissions>(this, "getPermissionList", callback)
                      {
                          @Override
                          public PushNotificationPermissions parse(String responseText) throws JSONException 	
                          {
                              JSONObject response = new JSONObject(responseText);
                              PushNotificationPermissions permissions = new PushNotificationPermissions();
                              // getString throws JSONException if any of the three keys is
                              // missing, so one absent field fails the whole parse.
                              permissions.mGlobalPermissionEnabled = getPermissionAsBoolean(response.getString("globalPermission"));
                              permissions.mTransactionalPermissionEnabled = getPermissionAsBoolean(response.getString("transactional"));
                              // Example: globalPermission "off" with transactional "on" yields
                              // transactional false after the adjustment below, while marketing
                              // stays true.
                              permissions.mMarketingPermissionEnabled = getPermissionAsBoolean(response.getString("marketing"));

                              //KLUDGE: this is required so that the client code can use the global setting
                              //to determine if transactional messages should be sent, otherwise client code 
                              //must implement logic to check all of the permissions in the PermissionStore
                              permissions.mTransactionalPermissionEnabled &= permissions.mGlobalPermissionEnabled;

                              //store the setting for the "*" app ID
                              try
                              {
                                  // Only the global flag is stored, under the "*" key. A storage
                                  // failure is logged and the permissions are still returned.
                                  PermissionStore permissionStore = new PermissionStore();
                                  permissionStore.put("*", permissions.mGlobalPermissionEnabled);
                              }
                              catch (Exception ex) 
                              {
                                  Log.e(TAG, "Unable to store permissions", ex);
                              }
                              return permissions;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call getPermissionList", ex);
        }
	}
	
    /**
     * retrieves the message's content
     * 
     * \par DAPI Key:
     *      pushNotification.get
     * 
     * @param messageId     - GSS data store messageId
     * @param callback      - callback handler
     */
	public void get(String messageId, PushNotificationResponseListener<JSONObject> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("messageId", messageId);
            // Identifies the message by messageId and the caller's zid.
            args.put("zid", mUserSession.mZid);

            this.call("pushNotification.get",
                      args.toString(), 
                      new DAPIResponseHandler<JSONObject>(this, "getMessage", callback)
                      {
                          @Override
                          public JSONObject parse(String responseText) throws JSONException 
                          {
                              // the response may be the JSON null literal "null" instead of an object
                              return (!"null".equals(responseText) && responseText != null)? new JSONObject(responseText) : null;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call getMessage", ex);
        }
	}
	
    /**
     * removes the message from GSS data store
     * 
     * \par DAPI Key:
     *      pushNotification.remove
     * 
     * @param messageId     - GSS data store messageId
     * @param callback      - callback handler
     */
	public void remove(String messageId, PushNotificationResponseListener<Void> callback)
	{
        JSONObject args = new JSONObject();
        try
        {
            args.put("platform", "android");
            args.put("messageId", messageId);
            args.put("zid", mUserSession.mZid);

            this.call("pushNotification.remove",
                      args.toString(), 
                      new DAPIResponseHandler<Void>(this, "removeMessage", callback)
                      {
                          @Override
                          public Void parse(String responseText) throws JSONException 
                          {
                              // Nothing is parsed, so a successful callback always receives null.
                              return null;
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call removeMessage", ex);
        }
	}
	
    /**
     * send a push notifictation message to the GSS backend
     * which routes the notification to the end-point
     * 
     * \par DAPI Key:
     *      pushNotification.send
     * 
     * @param messageType       - type of the message
     * @param receiverZid       - receiver's userId
     * @param snidTo            - receiver's id that belongs to SNID ecosystem
     * @param messageBody       - message to send
     * @param callback          - returns the messageId
     */
	public void send(int messageType, String receiverZid, SNID snidTo, JSONObject messageBody, PushNotificationResponseListener<String> callback)
	{
        // Unlike the other calls, no platform key or top-level zid is sent. The caller's zid goes
        // inside sender instead.
        JSONObject args = new JSONObject();
        JSONObject sender = new JSONObject();
        JSONObject receiver = new JSONObject();
        
        try
        {
            sender.put("zid", mUserSession.mZid);
            
            // The sender snId depends only on whether the cached session is anonymous, not on the
            // SNID given at construction.
            if(mUserSession instanceof AnonUserSession)
            {
                sender.put("snId", "24");
            }
            else
            {
                sender.put("snId", "18");
            }

            // Receiver identity comes entirely from the caller. receiverZid is not checked against
            // anything here.
            receiver.put("zid", receiverZid);
            receiver.put("snId", snidTo);
            
            args.put("messageType", String.valueOf(messageType));  
            args.put("sender", sender);
            args.put("receiver", receiver);
            args.put("messageBody", messageBody);

            Log.i(TAG, "smac args: " + args.toString());
            this.call("pushNotification.send",
                      args.toString(), 
                      new DAPIResponseHandler<String>(this, "sendNotification", callback)
                      {
                          @Override
                          public String parse(String responseText) throws JSONException 
                          {
                              // Throws JSONException if the response has no messageId, so the
                              // callback never gets a partial result.
                              return new JSONObject(responseText).getString("messageId");
                          }
                      });
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Unable to call sendNotification", ex);
        }
	}

    /**
     * toString() returns the wire value sent as "filter", e.g. ALL gives "all", while name() still
     * gives "ALL".
     */
    public enum FilterType {
        PRIMARY("primary"),
        GAME("game"),
        ALL("all");
        
        private String mName;

        private FilterType(String name) {
            this.mName = name;
        }

        @Override
        public final String toString() {
            return this.mName;
        }
    }

    /**
     * toString() returns the wire value sent as "group", e.g. MARKETING gives "marketing".
     */
    public enum GroupType {
        MARKETING("marketing"),
        TRANSACTIONAL("transactional");
        
        private String mName;

        private GroupType(String name) {
            this.mName = name;
        }

        @Override
        public final String toString() {
            return this.mName;
        }
    }

    /**
     * Receives the parsed result of one push notification call, or its error.
     */
    public interface PushNotificationResponseListener<T> {
        void onRequestComplete(T result);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Reads a DAPI reply for one push notification call: on success the call's data goes through
     * parse and the result to the listener. A failed call gives STATUS_DAPI_CALL_FAILED, data that
     * parse rejects gives STATUS_DAPI_RESPONSE_FORMAT_ERROR, and a connection error keeps its code.
     */
    public static abstract class DAPIResponseHandler<T> implements ResponseListener<DAPIResponse> {
        private final PushNotification mClient;
        private final String mName;
        private final PushNotificationResponseListener<T> mListener;

        public DAPIResponseHandler(PushNotification client, String name, PushNotificationResponseListener<T> listener) {
            mClient = client;
            mName = name;
            mListener = listener;
        }

        public abstract T parse(String responseText) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
            if (response == null || !response.isSuccess()) {
                Log.e(TAG, mName + " failed: " + (response == null ? null : response.getMsg()));
                if (mListener != null) {
                    mListener.onError(SocialUtil.STATUS_DAPI_CALL_FAILED, mName + " failed");
                }
                return;
            }
            T result;
            try {
                result = parse(response.getData());
            } catch (JSONException e) {
                Log.e(TAG, mName + " reply could not be parsed", e);
                if (mListener != null) {
                    mListener.onError(SocialUtil.STATUS_DAPI_RESPONSE_FORMAT_ERROR, e.getMessage());
                }
                return;
            }
            if (mListener != null) {
                mListener.onRequestComplete(result);
            }
        }

        @Override
        public void onError(int statusCode, String errorMessage, DAPIResponse response) {
            Log.e(TAG, mName + " error " + statusCode + ": " + errorMessage);
            if (mListener != null) {
                mListener.onError(statusCode, errorMessage);
            }
        }
    }
}
