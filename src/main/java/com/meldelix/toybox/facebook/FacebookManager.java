/*
 * Keeps one process-wide holder of the session field, the cached UserInfo and the photo helpers,
 * and persists them in the "facebook-session" SharedPreferences file. logEvent must run first: it
 * creates the session, PhotoCache and PhotoTaskPool and rebuilds the user from stored ids, and
 * methods that use session or pictureLoader without a null check depend on it. loadUser drives the
 * login chain: it parses the "me" response into a UserInfo, stores friend ids, then hands a second
 * listener whose callback keeps only the app-using friends, clearing loginInProgress on every
 * exit. requestFriends and cleanup wipe the stored preferences and the in-memory user.
 */
package com.meldelix.toybox.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.a.a;
import com.facebook.a.b;
import com.facebook.a.d;
import com.facebook.a.f;
import com.facebook.a.j;
import com.facebook.a.l;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.Strings;
import com.meldelix.toybox.facebook2.DialogCallback;
import com.meldelix.toybox.facebook2.FacebookAuthListener;
import com.meldelix.toybox.facebook2.FacebookRequestListener;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.FileUtils2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookManager implements PhotoProvider
{
    /**
     * Created eagerly; the private constructor keeps this the only instance, and nested callbacks
     * reach shared state through it.
     */
    private static final FacebookManager instance = new FacebookManager();
    
    public static FacebookManager getInstance()
    {
        return instance;
    }
    
    /**
     * Static and private; only logout sets it, and nothing in this class sets it back to false.
     * While true, showInviteDialog passes -1 instead of 32665.
     */
    private static boolean ssoDisabled = false;

    /**
     * Splits on commas and drops empty or unparseable pieces without error; pieces are not
     * trimmed, so "12,,x, 34" yields only [12]. A null or empty string gives an empty list.
     */
    private static List<Long> parseIdList(String delimitedIds)
    {
        List<Long> ids = new ArrayList<Long>();
        if (delimitedIds != null && !"".equals(delimitedIds))
        {
            for (String id : delimitedIds.split(","))
            {
                try
                {
                    if (id != null && !"".equals(id)) ids.add(Long.valueOf(Long.parseLong(id)));
                }
                catch (Exception e) // NOPMD
                { 
                    /* Do nothing */ 
                }
            }
        }
        return ids;
    }
    
    /**
     * Reverses parseIdList: j counts written ids and i is the last index, so a comma goes between
     * ids but not after the last one; [12, 34] becomes "12,34", and a null or empty list becomes
     * "".
     */
    private static String joinIds(List<Long> ids)
    {
        String joinedString = "";
        if (ids != null && !ids.isEmpty())
        {
            StringBuffer buffer = new StringBuffer();
            int j = 0; 
            int i = ids.size()-1;
            for (Long id : ids)
            {
                buffer.append(id);                
                if (j++ != i) buffer.append(",");
            }
            joinedString = buffer.toString();
        }
        return joinedString;
    }

    
    // Photos
	private PhotoCache pictureLoader;  
    
    /**
     * Set by logEvent; removePhoto keeps only requests whose application id equals it.
     */
    String appId;
    UserInfo user;
    /**
     * Stamped by loadUser; its first callback reports whole seconds elapsed since this time.
     */
    long loginStartTime;
    /**
     * Set at the start of loadUser and reset on each way its callbacks end.
     */
    boolean loginInProgress = false;
    /**
     * Null until logEvent runs.
     */
    d session = null;

    /**
     * Both outcomes clear the stored preferences through initialize and drop the in-memory user
     * before notifying callback, so a later logEvent finds no fb_id and builds no user.
     */
    @Override
    public void requestFriends(final Context context, final DialogCallback callback)
    {
        new a(session).a(context, new FacebookRequestListener() {
            @Override
            public void a(String response, Object state)
            {
                initialize(context);
                user = null;
                if (callback != null) callback.onSuccess();
            }
            @Override
            public void handleFailure()
            {
                initialize(context);
                user = null;
                if (callback != null) callback.onFailure();
            }
        });
    }
    
    private PhotoTaskPool friendList;
    
    @Override
    public UserInfo getUser()
    {
        return this.user;
    }
        
    /**
     * Private so that getInstance's object is the only one.
     */
    private FacebookManager()
    {
    }

    /**
     * idList must be non-null; it is split on commas and each piece trimmed, so "1, 2" becomes
     * ["1", "2"]. When session is null nothing is sent and callback is never called.
     */
    @Override
    public void showInviteDialog(final Activity activity, final LifecycleCallback callback, String idList) 
    {
        String ids[] = idList.split(",");
        for (int i = 0; i < ids.length; i++) ids[i] = ids[i].trim();

        // Listener
        FacebookAuthListener dialog = new FacebookAuthListener() {
            @Override
            public void a(Bundle values)
            {
                // On this outcome the session is saved before loadUser runs, and a loadUser
                // failure goes through finish(false), which clears the user and reports onFailure.
                super.a(values);
                callback.onDismiss();
                
                saveSession(activity);
                loadUser(activity, new DialogCallback()
                    {
                        public final void onSuccess()
                        {
                            callback.onSuccess();
                        }
                        public final void onFailure()
                        {
                            finish(false);
                        }
                    });
            }
            
            @Override
            public final void a() { finish(true); }
            @Override
            public final void onFinished() { finish(false); }

            // Clears the user on both outcomes. Passing true reports onReady; passing false
            // reports onFailure.
            private void finish(boolean berror) { user = null; if (berror) callback.onReady(); else callback.onFailure(); }
        };
        // The third argument is -1 once logout has set ssoDisabled, otherwise 32665.
        if (session != null) session.a(activity, ids, ssoDisabled ? -1 : 32665, dialog);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are ignored until logEvent has created the session.
        if (session != null) session.a(requestCode, resultCode, data);
    }
    
    @Override
    public void openDialog(final Context context, final DialogCallback callback)
    {
        openDialogOptional(context, callback, true);
    }
    
    @Override
    public void openDialogOptional(final Context context, final DialogCallback callback, boolean forceLogin)
    {
        // When not forced, a reload happens only if the stored last_updated is more than 4 hours
        // (14,400,000 ms) old; a missing key reads as 0 and always counts as stale. Data updated 3
        // hours ago gives 10,800,000, so nothing happens and callback is not called.
        if (!forceLogin)
        {
            long last_update = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getLong("last_updated", 0);
            // 4 hours
            forceLogin = ((System.currentTimeMillis() - last_update) > (4 * 60 * 60 * 1000));
        }
        
        if (forceLogin)
        {
            SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
            // The stamp is written before loadUser, so even a failing load holds off further
            // unforced reloads for four hours.
            pref.edit().putLong("last_updated", System.currentTimeMillis()).commit();
            loadUser(context, callback);
        }
    }

    @Override
    public boolean isLoggedIn()
    {
        // Needs only a non-null value from session.c(), the same value saveSession stores as
        // access_token; isConnected also requires a user.
        return (session != null && session.c() != null);
    }


    @Override
    public void startLogin(Activity activity, String secret)
    {
        // Does nothing without a session; otherwise secret goes into the bundle under "attachment"
        // alongside "stream.publish".
        if (session != null) 
        {
            Bundle params = new Bundle();
            params.putString("attachment", secret);
            session.a(activity, "stream.publish", params, new FacebookAuthListener(activity));
        }
    }


    @Override
    public void postPhoto(Activity activity, long friendId, String message, String title, final DialogCallback callback)
    {
        // session must already exist; "to" carries friendId as a decimal string and title is added
        // only when non-null.
        Bundle params = new Bundle();
        params.putString("to", Long.toString(friendId));
        params.putString("message", message);
        if (title != null) params.putString("title", title);
        session.a(activity, "apprequests", params, new FacebookAuthListener(activity){
		
            @Override
            public void a(Bundle values) 
            {
                // An empty result bundle returns early, so callback hears nothing; the empty a()
                // below likewise reports neither outcome.
                if (values.size() == 0) return;
                super.a(values);
                callback.onSuccess();
            }
            @Override
            public void a() { }
            @Override
            public void onFinished() 
            {
                super.onFinished();
                callback.onFailure();
            }
        });
    }
    
    
    @Override
    public boolean isConnected()
    {
        // Also requires a loaded user, so a restored session with no stored fb_id counts as not
        // connected.
        return (session != null && session.b() && this.user != null);
    }

    @Override
    public String getAccessToken()
    {
        // The value is returned only while connected, so a stored value without a user still
        // yields null.
        return (session != null && isConnected() ? session.c() : null);
    }

    @Override
    public boolean hasPendingRequests() 
    {
        // True only while loadUser's request chain is pending; every completion path of that
        // chain resets it.
        return loginInProgress;
    }


    /**
     * session must be non-null; profile fields are written only when a user exists, and the return
     * value is commit's success flag.
     */
    public boolean saveSession(Context context) 
    {
        SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("access_token", session.c());
        editor.putLong("expires_in", session.d());
        if (user != null) 
        {
            editor.putLong("fb_id", user.getUserId());
            editor.putString("email", user.getPictureUrl());
            editor.putString("first_name", user.getFirstName());
            editor.putString("last_name", user.getLastName());
        }
        return editor.commit();
    }


    
    @Override
    public void initialize(Context context)
    {
        // Clears every key in the file, including last_updated, so the next unforced
        // openDialogOptional reloads because the stamp reads as 0.
        SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    
    @Override
    public boolean onFacebookSession(Activity context, f session) 
    {
        // Returns false without delegating when logEvent has not yet created a session.
        return (this.session != null ? this.session.a(context, session) : false);
    }

    
    @Override
    public void logout()
    {
        // Only sets the flag; session, user and stored preferences stay as they are.
        ssoDisabled = true;
    }

    final void loadUser(final Context context, final DialogCallback callback)
    {
        // Set before anything is sent; each exit of the callbacks below, including the catch-all,
        // clears it and calls onFailure or onSuccess exactly once.
        loginInProgress = true;

        // Query user info and friends
        Bundle params = new Bundle();
        params.putString("fields", "id,first_name,last_name,email,friends");
        loginStartTime = System.currentTimeMillis();
        new a(instance.session).a("me", params, new FacebookRequestListener() {

                @Override
                public void a(String response, Object state )
                { 
                    try
                    {
                        super.a(response, state);
                        
                        // Elapsed time is whole seconds by integer division, so 2,700 ms is
                        // reported as "2".
                        ServiceLocator.getAnalytics().countEvent(
                                "server_performance_tracking", "load_facebook_friends",
                                "time_to_respond", AppInfo.getNetworkType(context),
                                AppInfo.getVersionName(context),
                                String.valueOf((System.currentTimeMillis() - loginStartTime) / 1000), null);
                        
                        // Parse user information
                        try
                        {
                            // parseUser returns null rather than throwing on bad input, which
                            // sends control to the failure branch below.
                            user = parseUser(response);
                            SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            if (user != null)
                            {
                                // Stores the ids of every friend in the response so logEvent can
                                // restore them as photo ids.
                                editor.putString("facebook_friend_ids", joinIds(instance.user.getPhotoIds()));
                            }
                            editor.commit();
                        } 
                        catch (Exception e) 
                        {
                            ServiceLocator.getLogger().add("Error when parsing facebook user information (Exception): " + e.getLocalizedMessage());
                        }
                        
                        // Captured so the nested callback sets friends on this user object even if
                        // the field is replaced later.
                        final UserInfo currentUser = user;
                        if (currentUser == null)
                        {
                            // Parse Error
                            instance.loginInProgress = false;
                            if (callback != null) callback.onFailure();
                        }
                        else
                        {
                            // Save Session
                            saveSession(context);
                            
                            Bundle params = new Bundle();
                            params.putString("method", "friends.getAppUsers");
                            
                            // Second step of the chain, built only after a user parsed; its reply
                            // is matched against the friend list parsed above.
                            new a(instance.session).a(params, new FacebookRequestListener() {
        
                                @Override
                                public void a(String response, Object state )
                                { 
                                    super.a(response, state);
                                    // parseAppFriends may hand back null when parsing throws
                                    // before its list exists.
                                    currentUser.setFriends(parseAppFriends(response));
                                    SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    if (user != null)
                                    {
                                        // Persisted as app_friend_ids, which logEvent reads back
                                        // into setFriendIds.
                                        editor.putString("app_friend_ids", joinIds(instance.user.getFriendIds()));
                                    }
                                    editor.commit();
                                    
                                    instance.loginInProgress = false;
                                    if (callback != null) callback.onSuccess();
                                }

                                @Override
                                public void handleFailure()
                                {
                                    instance.loginInProgress = false;
                                    if (callback != null) callback.onFailure();
                                }}
                            );
                            
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception in this callback, including from analytics or from
                        // building the second step, ends the chain as a failure.
                        instance.loginInProgress = false;
                        if (callback != null) callback.onFailure();
                    }
                }

                @Override
                public void handleFailure()
                {
                    instance.loginInProgress = false;
                    if (callback != null) callback.onFailure();
                }
        });
    }
    
    
    /**
     * Missing first_name, last_name, id or email throws inside the try, so null is returned. A
     * missing "friends" object leaves photos null, one without "data" gives an empty list, and
     * otherwise friends are built from each entry's name and id and sorted by NAME_ORDER.
     */
    private static UserInfo parseUser(String response)
    {
        UserInfo user = null;
        try
        {
            JSONObject data = l.b(response);
            String username = data.getString("first_name");
            String lastname = data.getString("last_name");
            Long id = data.getLong("id");
            String email = data.getString("email");
            JSONObject friendlist = data.optJSONObject("friends");
            List<FacebookFriend> photolist;
            if (friendlist != null)
            {
                final JSONArray array = friendlist.optJSONArray("data");
                if (array != null)
                {
                    final int length = array.length();
                    photolist = new ArrayList<FacebookFriend>(length);
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject facebook = array.getJSONObject(i);
                        String name = facebook.getString("name");
                        Long facebook_id = facebook.getLong("id");
                        photolist.add(new FacebookFriend(facebook_id.longValue(), name));
                    }
                    // Sort in alphabetical order
                    Collections.sort(photolist, FacebookFriend.NAME_ORDER);
                }
                else
                {
                    photolist = new ArrayList<FacebookFriend>(0);
                }
            }
            else
            {
                photolist = null;
            }
            user = new UserInfo();
            user.setUser(id.longValue(), username, lastname, email);
            user.setPhotos(photolist);
        }
        catch (j e)
        {
            ServiceLocator.getLogger().add("Error when parsing my facebook information (FBError): " + e.getLocalizedMessage()); 
        }
        catch (Exception e)
        {
            ServiceLocator.getLogger().add("Error when parsing my facebook information (Exception): " + e.getLocalizedMessage()); 
        }
        return user;
    }

    
    /**
     * Strips brackets and whitespace and splits on commas, so "[12, 34, 99]" becomes ["12", "34",
     * "99"]; only ids found among this.user's photos are kept, so 99 is dropped when it is not in
     * the friend list. If anything throws, whatever list exists so far is returned, which may be
     * null or unsorted.
     */
    private List<FacebookFriend> parseAppFriends(String response) {
        List<FacebookFriend> app_friends = null;
        try
        {
            // Remove brackets and whitespace
            response = response.replaceAll("[\\[\\]\\s]", "");
            String members[] = response.split(",");
                
            app_friends = new ArrayList<FacebookFriend>(members.length);
            // Build up a list from array members
            for (String member : members) 
            {
                if (member.trim().length() != 0)
                {
                    try
                    {
                        // Whitespace is already gone, so only non-numeric tokens fail here and are
                        // skipped.
                        long userId = Long.parseLong(member);
                        FacebookFriend friend = this.user.findPhoto(userId);
                        if (friend != null) app_friends.add(friend);
                    }
                    catch (NumberFormatException e)
                    {
                        // Do nothing
                    }
                }
            }
            // Sort in alphabetical order
            Collections.sort(app_friends, FacebookFriend.NAME_ORDER);
        }
        catch (Exception e)
        {
            // Log
            String message = "Error when parsing app friends information";
            Log.e("FacebookManager", message, e);
            ServiceLocator.getLogger().add("Error when parsing my facebook friends information (Exception): " + e.getLocalizedMessage()); 
        }
        return app_friends;
    }


    @Override
    public void logEvent(Context context, String appId) 
    {
        // A null or empty appId is rejected before any state changes.
        if (appId == null || appId.length() == 0) throw new IllegalArgumentException("Must provide Facebook App Id");

        this.appId = appId;
        // Each call replaces the session and both photo helpers, discarding earlier state.
        session = new d(this.appId);
        
        pictureLoader = new PhotoCache();
        friendList = new PhotoTaskPool();
        
        // Pull session and user information from application cache
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        
        // Restores the saved session values; the defaults null and 0 apply when nothing was saved.
        session.a(pref.getString("access_token", null));
        session.a(pref.getLong("expires_in", 0));
        
        long fb_id = pref.getLong("fb_id", -1);
        String name = pref.getString("first_name", null);
        String lastname = pref.getString("last_name", null);
        String email = pref.getString("email", null);
        List<Long> facebookFriendIds = parseIdList(pref.getString("facebook_friend_ids", ""));
        List<Long> appFriendIds = parseIdList(pref.getString("app_friend_ids", ""));
        // -1 is the default when no fb_id was saved, so a user is rebuilt only after a successful
        // save; it gets friend ids only, not FacebookFriend objects.
        if (fb_id != -1)
        {
            user = new UserInfo();
            user.setUser(fb_id, name, lastname, email);
            user.setPhotoIds(facebookFriendIds);
            user.setFriendIds(appFriendIds);
        }

        session.b();            
    }


    @Override
    public Bitmap requestPhotoWithOptions(Context context, long photoId, boolean primary, boolean synchronous, ImageLoadListener listener)
    {
        // Both photo methods pass the current user to the cache; requestPhoto always passes
        // primary as false.
        return pictureLoader.loadPhoto(context, photoId, primary, synchronous, listener, user);
    }
    
    @Override
    public Bitmap requestPhoto(Context context, long photoId, boolean synchronous, ImageLoadListener listener)
    {
        return pictureLoader.loadPhoto(context, photoId, false, synchronous, listener, user);
    }
    
    @Override
    public void refresh()
    {
        // Needs logEvent to have created pictureLoader.
        pictureLoader.clearCache();
    }
    
    @Override
    public void removePhoto(final long userId)
    {
        // The callback walks the "data" array and, for entries from this appId whose embedded
        // "data" string, parsed as JSON, has game_id equal to userId and request_type
        // "turn_notification", passes that entry's id with "DELETE" to a second call whose
        // callbacks ignore every outcome.
        new a(session).a("me/apprequests", new Bundle(), new b() 
        {
            public void a(String value, Object state)
            {
                try 
                {
                    JSONObject response = l.b(value);
                    JSONArray array = response.getJSONArray("data");
                    final int length = array.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject request = array.getJSONObject(i);
                        String responseAppId = request.getJSONObject("application").getString("id");
                        if (responseAppId.equals(appId))
                        {
                            JSONObject data = l.b(request.getString("data"));
                            if (Long.parseLong(data.getString("game_id")) == userId && data.getString("request_type").equals("turn_notification"))
                            {
                                String request_id = request.getString("id");
                                new a(session).a(request_id, new Bundle(), "DELETE", new b() {
                                    
                                    public void a(String value, Object state) { /* Request succedded */ }
                                    public void a(j e) {  }
                                    public void a(IOException e) {  }
                                    public void a(MalformedURLException e) {  }
                                    public void a(FileNotFoundException e) {  }}, state);
                            }
                        }
                    }
                } 
                catch (JSONException e) 
                {
                    // A JSON error stops the walk, so entries after the bad one are not examined.
                    Log.e("FacebookManager", "Failed to parse JSON", e);
                } 
                catch (j e) 
                {
                    Log.e("FacebookManager", "Failed to parse JSON", e);
                }
            }
            
            public void a(j e)
            {
                Log.e("FacebookManager", "Failure to clear game notifications on facebook", e);
            }
            
            public void a(IOException e)
            {
                Log.e("FacebookManager", "Failure to clear game notifications on facebook", e);
            }
            
            public void a(MalformedURLException e)
            {
                Log.e("FacebookManager", "Failure to clear game notifications on facebook", e);
            }
            
            public void a(FileNotFoundException e)
            {
                Log.e("FacebookManager", "Failure to clear game notifications on facebook", e);
            }
        });
    }
    
    @Override
    public void cleanup(final Context context) 
    {
        // Runs only with a network and while isConnected is true; otherwise it returns at once.
        if (FileUtils2.isNetworkAvailable(context) && isConnected())
        {   
            new a(instance.session).a("me", new Bundle(), new b() {

                    public void a(String response, Object state)
                    {
                    	try
                    	{
	                        if ( response != null )
	                        {                        	
	                        	// A non-JSON response throws JSONException, which is ignored
	                        	// below.
	                        	JSONObject error = new JSONObject(response);
	                        	if (error.has("error") 
	                                    && error.getJSONObject("error").has("type") 
	                                    && "OAuthException".equals(error.getJSONObject("error").getString("type")))
	                            {
	                                // An "OAuthException" error type clears stored preferences and
	                                // the user through requestFriends, and only its success path
	                                // shows the expired-session toast.
	                                requestFriends(context, new DialogCallback()
	                                    {
	                                        public final void onSuccess()
	                                        {
	                                            // Throw toast, do not create an explicit callback
	                                            Handler mainThread = new Handler(Looper.getMainLooper());
	                                            // Posting to the main looper lets the toast show
	                                            // whichever thread delivers this callback.
	                                            mainThread.post(new Runnable()
	                                                {
	                                                    public void run() 
	                                                    { 
	                                                        Toast.makeText(context.getApplicationContext(), context.getString(Strings.facebook_session_expired), Toast.LENGTH_LONG).show();
	                                                    }
	                                                });
	                                        }
	                                        public final void onFailure() { /* Do nothing */ }
	                                    });
	                            }
	                        }
                    	}
                    	catch (JSONException e)
                    	{
                    		// Do nothing
                    	}
                    }
    
                    public void a(j e)
                    {
                        // Only this error handler leaves a trace; the other three ignore their
                        // exceptions.
                        if (e != null)  e.printStackTrace();
                    }
    
                    public void a(IOException e)
                    {
                        // Do nothing
                    }
    
                    public void a(MalformedURLException e)
                    {
                        // Do nothing
                    }
    
                    public void a(FileNotFoundException e)
                    {
                        // Do nothing
                    }
                });
        }
    }
}
