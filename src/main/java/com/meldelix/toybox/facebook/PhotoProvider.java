package com.meldelix.toybox.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.meldelix.toybox.facebook2.DialogCallback;
import com.meldelix.toybox.facebook2.ImageLoadListener;
import com.meldelix.toybox.facebook2.LifecycleCallback;

/**
 * Photo requests return a bitmap at once, which may be null. Per the docs below, a background
 * download is reported only through the ImageLoadListener.
 */
public interface PhotoProvider
{
    public void initialize(Context context);

    public void cleanup(Context context);

    public void requestFriends(Context c, DialogCallback cb);

    /**
     * Request a photo - if offline photos are not enabled, this shortcuts to the image used for
     * users not loaded from Facebook.
     *
     * @param c context
     * @param pid userid of photo
     * @param clear if downloading, clear from cache/disk
     * @param ret return listener if image load in the background. only for initial callbacks.
     * @return can be null, bitmap of user.
     */
    public Bitmap requestPhoto(Context c, long pid, boolean clear, final ImageLoadListener ret);

    /**
     * Request a photo - if offline photos are not enabled, this shortcuts to the image used for
     * users not loaded from Facebook.
     *
     * @param c - context
     * @param pid - userid of photo
     * @param clear - if downloading, clear from cache/disk
     * @param disableFetching - if fetching from facebook should be disabled, only
     * shows cached results.
     * @param ret - listener to handle image load
     * @return can be null, bitmap of user.
     */
    public Bitmap requestPhotoWithOptions(Context c, long pid, boolean clear, boolean disableFetching, final ImageLoadListener ret);

    public String getAccessToken();

    public void startLogin(Activity c, String permissions);

    public void refresh();

    public void showInviteDialog(Activity c, final LifecycleCallback cb,
        String message);

    public void openDialog(Context c, final DialogCallback ret);

    public void openDialogOptional(Context c, DialogCallback ret, boolean allowNoSession);

    /**
     * Show the UI for posting a photo feed story to the user's wall
     *
     * @param c Context or Activity
     * @param photoId Photo ID of the photo to post to the user's wall
     * @param message Message to tie to the post
     * @param cb Callback to handle result of posting photo
     */
    public void postPhoto(Activity c, long photoId, String title, String message, final DialogCallback cb);

    public void removePhoto(long photoId);

    public boolean onFacebookSession(Activity a, com.facebook.a.f session);

    public void logout();

    public void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * PhotoCache.loadPhoto starts a download only when the UserInfo it gets is non-null and
     * hasPhotos is true. Otherwise it returns the placeholder.
     */
    public UserInfo getUser();

    public boolean isConnected();

    public boolean isLoggedIn();

    public void logEvent(Context c, String evt);

    /**
     * Provides indication when a request was started but has not had a callback
     */
    public boolean hasPendingRequests();
}
