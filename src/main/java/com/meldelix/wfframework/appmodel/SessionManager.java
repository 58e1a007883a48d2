/*
 * Manages the signed-in player's account: password, token and credential login, Facebook attach
 * and login, logout, clearing the session, profile updates, and keeping the local user cache in
 * step with the server. Requests go to the framework ServiceLocator's data store with a
 * ThreadMode, and each wraps the caller's Callback in an AppModelCallback whose onData override
 * writes results into the config store and the data store session, while onSuccess forwards the
 * result. The config store's current user and the data store session are the shared state. Most
 * operations first check isSyncing2() and throw IllegalStateException when it fails. Results that
 * are produced locally are posted to the main looper.
 */
package com.meldelix.wfframework.appmodel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.toybox.facebook.session.LogoutCallback;
import com.meldelix.toybox.utils.FileUtils2;
import com.meldelix.toybox.utils.EqualsUtil;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each repository call is routed either to the config store, for cached reads and writes that need
 * no network, or to the data store, for server requests that report back through a callback.
 */
public final class SessionManager extends BaseManager implements GameRepository {

    /**
     * Set once in the constructor and returned as is by hasPendingChanges.
     */
    private final boolean mergeEnabled;
    /**
     * Set once in the constructor and returned as is by isOnline.
     */
    private final boolean offlineEnabled;

    // Copies the server-provided timers and feature list into the local settings.
    private static void handleExtraData(User user)
    {
        // A null user or a missing extra-data map does nothing, and each key is optional. Only
        // values that are present overwrite what is stored, so a response that lacks a timer keeps
        // the earlier setting.
        if (user != null && user.getExtraData() != null) {
            Map<String, Object> extraData = user.getExtraData();
            // The casts expect Long for the timers, Date for the EULA date and String for the
            // feature list, matching how the map is filled.
            Long backgroundPollTimer = (Long) extraData.get("BackgroundPollTimer");
            Long shortPollTimer = (Long) extraData.get("ShortPollTimer");
            Long longPollTimer = (Long) extraData.get("LongPollTimer");
            Date currentEulaDate = (Date) extraData.get("CurrentEulaDate");
            String features = (String) extraData.get("features");
            Long mergeLockedNotificationTimer = (Long) extraData.get("MergeLockedNotificationTimer");
            if (shortPollTimer != null) {
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("ShortPollTimer", shortPollTimer.longValue());
            }
            if (longPollTimer != null) {
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("LongPollTimer", longPollTimer.longValue());
            }
            if (backgroundPollTimer != null) {
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("BackgroundPollTimer", backgroundPollTimer.longValue());
            }
            if (currentEulaDate != null) {
                // The date is kept as epoch milliseconds, so reading it back means turning a long
                // into a Date.
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("CurrentEulaDate", currentEulaDate.getTime());
            }
            if (mergeLockedNotificationTimer != null) {
                // fetchActiveGame reads this key back with a default of 60 and multiplies it by
                // 1000, so the stored number is used there as seconds.
                com.meldelix.toybox.ServiceLocator.getReporter().putLong("MergeLockedNotificationTimer", mergeLockedNotificationTimer.longValue());
            }
            if (features != null) {
                // The empty case is handled on its own because "".split(",") returns one empty
                // string rather than no elements. Examples: "a,b" gives [a, b]; "a,b," gives [a,
                // b], since split drops trailing empty strings; "a, b" gives ["a", " b"], because
                // there is no trimming.
                if (features.length() == 0) {
                    com.meldelix.toybox.ServiceLocator.getEventBus().update(new ArrayList<String>());
                } else {
                    String[] featureNames = features.split(",");
                    com.meldelix.toybox.ServiceLocator.getEventBus().update(Arrays.asList(featureNames));
                }
            }
        }
    }

    // Reports the error on the main thread, logging out of Facebook first if asked to.
    private void postError(final Callback<?> callback, final ErrorCode errorCode, final String message, boolean logout)
    {
        // When logout is true, syncAll runs first. The error is delivered from both its success
        // and its error branches, so the caller gets onError whatever the logout outcome.
        if (logout) {
            syncAll(new Callback<Void>() {
                @Override
                public void onSuccess(Void parameter) {
                    deliverError();
                }

                @Override
                public void onError(ErrorCode logoutErrorCode, String logoutMessage) {
                    deliverError();
                }

                private void deliverError() {
                    // This is posted to the main looper even though syncAll already calls back on
                    // the main thread. That keeps the delivery thread the same in both branches.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, message);
                        }
                    });
                }
            });
        }
        else {
            // Posting instead of calling directly means the caller never receives onError while
            // still inside the method that failed, even when that method runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorCode, message);
                }
            });
        }
    }

    /**
     * Both flags default to false, so hasPendingChanges and isOnline report false.
     */
    public SessionManager() {
        this(false, false);
    }

    public SessionManager(boolean mergeEnabled, boolean offlineEnabled) {
        this.mergeEnabled = mergeEnabled;
        this.offlineEnabled = offlineEnabled;
    }

    @Override
    public final void init(Context context) {
        // Nothing beyond the base setup. getContext() used throughout depends on this having run.
        super.init(context);
    }

    @Override
    public final boolean hasPendingChanges() {
        // This returns the constructor flag only and does not look at any stored data.
        return mergeEnabled;
    }

    @Override
    public final boolean isOnline() {
        // This returns the constructor flag only. Note that login and attach consult
        // ServiceLocator.getMainModel().isOnline(), not this instance directly.
        return offlineEnabled;
    }

    @Override
    public final boolean hasCurrentUser() {
        // isSyncing2() is the same check that findUser, refreshUser, createGame and the others use
        // as their current-user guard before throwing IllegalStateException.
        return super.isSyncing2();
    }

    @Override
    public final User getCurrentUser()
    {
        // This reads the current user from the config store without any network request. It is
        // null when none is stored, which login and attachOrLogin test for.
        return ServiceLocator.getConfigStore().getCurrentUser();
    }
    
    @Override
    public final User getGame(long userId)
    {
        // This is a cache read by id only, and it is null when the user has not been stored.
        return ServiceLocator.getConfigStore().getUser(userId);
    }
    
    @Override
    public final void fetchGame(long userId, Callback<User> callback)
    {
        // The given id goes to findUsersByFacebookIds, so it is matched as a Facebook id.
        // attachOrLogin relies on this when it passes the Facebook user's id.
        AppModelCallback<List<User>, User> gamesCallback = new AppModelCallback<List<User>, User>(getContext(), callback)
        {
            @Override
            public void onSuccess(List<User> user)
            {
                // An empty result becomes FacebookUserNotFound with a localized message.
                // attachOrLogin's onError branches on that exact code. When several users match,
                // only the first is returned.
                if (user.size() == 0) {
                    // A null caller callback is tolerated here, so the lookup can run just for its
                    // effect on the flow.
                    if (this.callback != null) {
                        this.callback.onError(ErrorCode.FacebookUserNotFound, getContext().getString(StringIds.userNotFound));
                    }
                }
                else {
                    if (this.callback != null) {
                        this.callback.onSuccess(user.get(0));
                    }
                }
            }

            @Override
            public void onData(List<User> data) {}
        };

        // A one-element list because the data store call only takes a list of ids.
        List<Long> userIds = new ArrayList<Long>(1);
        userIds.add(userId);
        ServiceLocator.getDataStore().findUsersByFacebookIds(getContext(), userIds, gamesCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    @Override
    public final User getCachedUser(long userId)
    {
        // This goes through loadUser rather than getUser, the call getGame uses.
        return ServiceLocator.getConfigStore().loadUser(userId);
    }
    
    @Override
    public final List<User> getGames(List<Long> userIds)
    {
        // This is a cache read for many ids, with no server request.
        return ServiceLocator.getConfigStore().getUsers(userIds);
    }

    /**
     * Fetches users by Facebook id and merges them into the cache in onData. attachOrLogin uses it
     * with the Facebook friend ids to refresh friends before it reports success.
     */
    @Override
    public final void fetchGames(List<Long> userIds, Callback<List<User>> callback)
    {
        // Create our result sink.
        AppModelCallback<List<User>, List<User>> finalCallback = new AppModelCallback<List<User>, List<User>>(getContext(), callback)
        {
            @Override
            public void onSuccess(List<User> data)
            {
                // The server list reaches the caller unchanged, including any null entries that
                // onData skipped.
                callback.onSuccess(data);
            }

            @Override
            public void onData(List<User> users)
            {
                // This is read once for the whole batch. If it is null, the friend-name step below
                // is skipped for every user.
                UserInfo userInfo = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();

                // Update the caches.
                for (User scryptUser : users) {

                    // A null entry skips the cache update, but the loop carries on with the rest.
                    if (scryptUser != null) {
                        User cachedUser = ServiceLocator.getConfigStore().getUser(scryptUser.getId());

                        if (cachedUser != null) {
                            // A user with a nonzero Facebook id gets its Facebook id, invite feed,
                            // share feed and reactivation date updated, and its name is not
                            // touched. A user with Facebook id 0 only gets a name update, and only
                            // when the name differs. EqualsUtil is used for that comparison.
                            if (scryptUser.getFacebookId() != 0) {
                                ServiceLocator.getConfigStore().updateUserProfile(scryptUser.getId(),
                                        scryptUser.getFacebookId(),
                                        scryptUser.getFacebookInviteFeed(),
                                        scryptUser.getFacebookShareFeed(),
                                        scryptUser.getReactivationDate());
                            }
                            else if (!EqualsUtil.areEqual(cachedUser.getName(), scryptUser.getName()))
                            {
                                ServiceLocator.getConfigStore().updateUserName(scryptUser.getId(), scryptUser.getName());
                            }
                        } else {
                            // A user with no stored record is saved with flag false. The login
                            // paths save with true.
                            if (ServiceLocator.getConfigStore().getUser(scryptUser.getId()) == null) {
                                // No stored record of this user yet, so add one.
                                ServiceLocator.getConfigStore().saveUser(scryptUser, false);
                            }
                            else {
                                if (scryptUser.getFacebookId() != 0) {
                                    ServiceLocator.getConfigStore().updateUserProfile(scryptUser.getId(),
                                            scryptUser.getFacebookId(),
                                            scryptUser.getFacebookInviteFeed(),
                                            scryptUser.getFacebookShareFeed(),
                                            scryptUser.getReactivationDate());
                                }
                                else {
                                    ServiceLocator.getConfigStore().updateUserName(scryptUser.getId(), scryptUser.getName());
                                }
                            }
                        }
                    }

                    // If this user is a Facebook friend, update the Facebook name.
                    if (userInfo != null && scryptUser != null) {
                        // The friend is looked up by Facebook id in the Facebook user's data, and
                        // the friend's getName() value is written with updateUserField.
                        // attachOrLogin writes the Facebook user's full name into the same field.
                        FacebookFriend ff = userInfo.findPhoto(scryptUser.getFacebookId());
                        if (ff != null) {
                            String imgUrl = ff.getName();
                            ServiceLocator.getConfigStore().updateUserField(scryptUser.getId(), imgUrl);
                        }
                    }
                }
            }
        };

        // Make our request.
        ServiceLocator.getDataStore().findUsersByFacebookIds(getContext(), userIds, finalCallback, ThreadMode.BackgroundThreadCallbackToUI);
   }

    /**
     * Creates or signs in an account from two tokens plus this device's id, and makes the result
     * the current user.
     */
    @Override
    public final void fetchGameByPair(String clientToken, String parseToken, Callback<User> callback)
    {
        // This throws synchronously instead of reporting through the callback, so callers must
        // check hasCurrentUser first.
        if (super.isSyncing2()) {
            throw new IllegalStateException("Cannot register a user while we have a current user already logged in.");
        }

        AppModelCallback<User, User> scryptCallback = new AppModelCallback<User, User>(getContext(), callback)
        {
            @Override
            public void onSuccess(User user)
            {
                callback.onSuccess(user);
            }

            @Override
            public void onData(User user)
            {
                // The steps run in this order: save with flag true, apply server settings, stamp
                // the last sync date with now, then set the data store session. Login sets the
                // date to null instead.
                ServiceLocator.getConfigStore().saveUser(user, true);
                
                handleExtraData(user);

                ServiceLocator.getConfigStore().setLastSyncDate(new Date());

                ServiceLocator.getDataStore().setSession(user);
            }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                // Each reportFailure call is tried in turn and the bodies are empty, so the first
                // true result ends the chain. An error code that matches none goes to the default
                // handling in AppModelCallback.onError.
                if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.EmailAlreadyExists, ErrorCode.UserEmailAlreadyExists, StringIds.emailAlreadyExists)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UsernameAlreadyExists, ErrorCode.UsernameAlreadyExists, StringIds.usernameAlreadyExists)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UsernameTooLong, ErrorCode.UsernameTooLong, StringIds.usernameTooLong)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.IncorrectPassword, ErrorCode.IncorrectPassword, StringIds.incorrectPassword)) { }
                else super.onError(scryptError, scryptErrorCode, message);
            }
        };
        // getDeviceId3 with false is the same device id form used by fetchGameByKey and by
        // signature computation.
        ServiceLocator.getDataStore().loginWithCredentials(getContext(), clientToken, parseToken, FileUtils2.getDeviceId3(getContext(), false), scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    @Override
    public final void fetchGameByKey(String parseKey, Callback<User> callback)
    {
        // The key is passed in login's email position and the device id in its password position.
        // So the same-email check and the already-logged-in exception in login apply to the key.
        login(parseKey, FileUtils2.getDeviceId3(getContext(), false), callback);
    }
    
    @Override
    public final void login(final String email, String password, final Callback<User> callback)
    {
        if (super.isSyncing2())
        {
            final User user = getCurrentUser();
            if (user == null || !user.getEmail().toLowerCase().equals(email.toLowerCase()))
            {
                throw new IllegalStateException("Cannot login a user (" + email + ") while we have a current user already logged in. (" + (user != null ? user.getEmail() : null) + ") [fb=" + com.meldelix.toybox.ServiceLocator.getNetworking().isLoggedIn() + "/" + com.meldelix.toybox.ServiceLocator.getNetworking().isConnected() + "].");
            }

            // The success is posted so that it arrives asynchronously on the main thread, as the
            // networked path does.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onSuccess(user);
                }
            });
            return;
        }
        
        // This is paired with endTiming at the start of onData.
        com.meldelix.toybox.ServiceLocator.getPreferences().beginTiming();

        final AppModelCallback<User, User> scopeCallback = new AppModelCallback<User, User>(getContext(), callback)
        {
            // Carries onData's rejection to onSuccess, which turns an otherwise successful login
            // into an error.
            private boolean alreadyAttached = false;
            @Override
            public void onSuccess(User user)
            {
                // When flagged, the caller gets FacebookAlreadyAttached instead of the user, even
                // though the server accepted the credentials.
                if (alreadyAttached)
                    callback.onError(ErrorCode.FacebookAlreadyAttached, context.getString(StringIds.facebookAlreadyAttached));
                else
                    callback.onSuccess(user);
            }

            @Override
            public void onData(User user)
            {
                com.meldelix.toybox.ServiceLocator.getPreferences().endTiming();
                // The login is rejected locally when the access token is enabled, a Facebook user
                // is present, and this account has a different nonzero Facebook id. Example:
                // account Facebook id 111 and signed-in Facebook user 222 sets the flag; an
                // account with Facebook id 0 never does.
                if (ServiceLocator.getDataStore().isAccessTokenEnabled() && com.meldelix.toybox.ServiceLocator.getNetworking().getUser() != null && user.getFacebookId() != 0l && user.getFacebookId() != com.meldelix.toybox.ServiceLocator.getNetworking().getUser().getUserId())
                {
                    // In this case the user is neither saved nor set as the session, so the
                    // previous local state stays.
                    alreadyAttached = true;
                }
                else
                {
                    // Saved with flag true so that this user becomes the stored current user that
                    // isSyncing2-guarded calls depend on.
                    ServiceLocator.getConfigStore().saveUser(user, true);

                    // The data store gets the user first, so the user-data request below carries
                    // its Authorization.
                    ServiceLocator.getDataStore().setSession(user);

                    // The follow-up request runs only when the main model reports online. It runs
                    // on the current thread with no callback, so its result is not reported here.
                    if (ServiceLocator.getMainModel().isOnline())
                        requestTurn(null, ThreadMode.CurrentThread);

                    handleExtraData(user);

                    // The last sync date is cleared rather than set. Registration in
                    // fetchGameByPair stamps it with the current time.
                    ServiceLocator.getConfigStore().setLastSyncDate((Date) null);
                }
                
            }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                // This works like the registration chain but maps the login-specific server codes.
                // Unmatched codes fall through to the default handling.
                if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.IncorrectPassword, ErrorCode.IncorrectPassword, StringIds.incorrectPassword)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UserNotFound, ErrorCode.UserNotFound, StringIds.userNotFound)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UsernameAlreadyExists, ErrorCode.UsernameAlreadyExists, StringIds.usernameAlreadyExists)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UnactivatedAccount, ErrorCode.UnactivatedAccount, StringIds.unactivatedAccount)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.PasswordNotSet, ErrorCode.PasswordNotSet, StringIds.passwordNotSet)) { }
                else super.onError(scryptError, scryptErrorCode, message);
            }
        };

        ServiceLocator.getDataStore().login(getContext(), email, password, scopeCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }    

    @Override
    public final void fetchGameByOpponent(final String parseOpponent, final Callback<User> callback) {
        // Login mode: a Facebook account with no attached user is still signed in with the token.
        attachOrLogin(parseOpponent, callback, SyncReason.Login);
    }

    @Override
    public final void fetchGameByName(final String parseName, final Callback<User> callback)
    {
        // Attach mode: links the Facebook account to the current user when it is free.
        attachOrLogin(parseName, callback, SyncReason.Attach);
    }
    
    @Override
    public final void fetchGameByTag(final String parseTag, final Callback<User> callback) {
        // Refresh mode: like Attach, except that a lookup ending in FacebookUserNotFound fails
        // instead of attaching.
        attachOrLogin(parseTag, callback, SyncReason.Refresh);
    }

    /**
     * First looks up which user, if any, owns the signed-in Facebook account. Then, according to
     * the reason, it logs in with the key, attaches to the current user, short-cuts when already
     * attached, or fails. Successful paths finish through callback o.
     */
    private void attachOrLogin(final String key, final Callback<User> g1, final SyncReason reason)
    {
        // This decides whether failures also log out of Facebook. With the "account-merge" feature
        // enabled it is true only for Login; otherwise it is true for Login and Attach. Refresh is
        // always false.
        final boolean doMerge2 = com.meldelix.toybox.ServiceLocator.getEventBus().isEnabled("account-merge") ? reason == SyncReason.Login : reason == SyncReason.Login || reason == SyncReason.Attach;

        // Remember this so we don't need to re-read it.
        final Context c = getContext();

        // One callback shared by every token login, by the current-user fetch and by the
        // already-attached shortcut, so all of them end the same way.
        final AppModelCallback<User, User> o = new AppModelCallback<User, User>(c, g1)
        {
            @Override
            public void onSuccess(final User user)
            {
                // Without a Facebook login the caller gets FacebookUserNotFound directly. There is
                // no logout and no session clearing.
                if (com.meldelix.toybox.ServiceLocator.getNetworking().isLoggedIn()) {
                    // Friend ids are refreshed through fetchGames before success is reported, so
                    // the cache holds the friends' records.
                    fetchGames(com.meldelix.toybox.ServiceLocator.getNetworking().getUser().getFriendIds(), new Callback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> parameter) {
                            // This is checked again because onData only sets the session when a
                            // current user exists. Without one the attach is undone.
                            if (isSyncing2()) {
                                if (reason == SyncReason.Attach || reason == SyncReason.Login) {
                                    // Association tracking happens only for Attach and Login. It
                                    // uses the current user's Facebook id, or the analytics
                                    // session id when there is no current user.
                                    com.meldelix.toybox.ServiceLocator.getAnalytics().trackAssociation(
                                            String.valueOf(ServiceLocator.getMainModel().getCurrentUser() != null ? ServiceLocator.getMainModel().getCurrentUser().getFacebookId() : com.meldelix.toybox.ServiceLocator.getAnalytics().getSessionId()),
                                            "fb_connect",
                                            com.meldelix.toybox.ServiceLocator.getReporter().getVersionName(),
                                            Build.VERSION.RELEASE,
                                            Build.MODEL,
                                            FileUtils2.getDeviceId3(getContext(), true),
                                            false);
                                }
                                // This reverses the disableAccessToken done in syncAll, so later
                                // data store requests again run with the access token enabled.
                                ServiceLocator.getDataStore().enableAccessToken();
                                // Success returns the stored current user, not the user the server
                                // sent.
                                callback.onSuccess(getCurrentUser());
                            }
                            else
                                failAttach();
                        }

                        @Override
                        public void onError(ErrorCode errorCode, String message) {
                            // A failed friend download does not fail the attach. The player model
                            // is reset, and then the same tracking, token enabling and success
                            // follow as on the success path.
                            if (isSyncing2()) {
                                com.meldelix.toybox.ServiceLocator.getAnalytics();
                                String error = "FB_FRIEND_LOAD_ERROR:  Could not download facebook friends for " + getCurrentUser().getId() + ".  Error: (" + errorCode + ") - " + message + ".";
                                ServiceLocator.getPlayerModel().reset();

                                if (reason == SyncReason.Attach || reason == SyncReason.Login) {
                                    com.meldelix.toybox.ServiceLocator.getAnalytics().trackAssociation(
                                            String.valueOf(ServiceLocator.getMainModel().getCurrentUser() != null ? ServiceLocator.getMainModel().getCurrentUser().getFacebookId() : com.meldelix.toybox.ServiceLocator.getAnalytics().getSessionId()),
                                            "fb_connect",
                                            com.meldelix.toybox.ServiceLocator.getReporter().getVersionName(),
                                            Build.VERSION.RELEASE,
                                            Build.MODEL,
                                            FileUtils2.getDeviceId3(getContext(), true),
                                            false);
                                }

                                ServiceLocator.getDataStore().enableAccessToken();
                                callback.onSuccess(getCurrentUser());
                            }
                            else
                                failAttach();
                        }

                        // Clears the config store session, then the data store session, and then
                        // reports FacebookAttachFailed to the original callback, logging out when
                        // doMerge2 is set.
                        private void failAttach() {
                            ServiceLocator.getConfigStore().clearSession();
                            ServiceLocator.getDataStore().clearSession();

                            postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                        }
                    });
                }
                else {
                    // Here onError is called directly, not posted, and doMerge2 is ignored.
                    callback.onError(ErrorCode.FacebookUserNotFound, getContext().getString(StringIds.facebookConnectFailed));
                }
            }

            @Override
            public void onData(User user)
            {
                // Add or update the attached user in the cache.
                if (ServiceLocator.getConfigStore().getUser(user.getId()) == null)
                {
                    // A user not yet stored gets a signature from its email and the device id
                    // before it is saved with flag true. A stored user goes through
                    // saveCurrentUser instead and gets no new signature.
                    user.computeSignature(user.getEmail(), FileUtils2.getDeviceId3(getContext(), false));
                    ServiceLocator.getConfigStore().saveUser(user, true);
                }
                else
                    ServiceLocator.getConfigStore().saveCurrentUser(user);
                
                // Server-provided settings are applied on every successful attach or token login,
                // as on the other login paths.
                handleExtraData(user);

                UserInfo userInfo = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();
                // The Facebook user's full name goes into the same field that fetchGames fills
                // with friend names.
                if (userInfo != null)
                    ServiceLocator.getConfigStore().updateUserField(user.getId(), userInfo.getFullName());

                // Only when a current user now exists: the data store session is set from the
                // stored user, and then the follow-up request runs if the main model is online.
                if (isSyncing2())
                {
                    ServiceLocator.getDataStore().setSession(getCurrentUser());

                    if (ServiceLocator.getMainModel().isOnline())
                        requestTurn(null, ThreadMode.CurrentThread);
                }
            }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                // Any server error on these requests becomes FacebookAttachFailed with a fixed
                // localized message, and the server's message is dropped.
                postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
            }
        };

        // With no Facebook user data, the lookup is skipped and FacebookUserNotFound is posted,
        // with no logout and no session change.
        UserInfo userInfo = com.meldelix.toybox.ServiceLocator.getNetworking().getUser();
        if (userInfo == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    g1.onError(ErrorCode.FacebookUserNotFound, getContext().getString(StringIds.facebookConnectFailed));
                }
            });
        }
        else {
            // Look up the user already attached to this Facebook account.
            fetchGame(userInfo.getUserId(), new Callback<User>() {
                @Override
                public void onSuccess(final User attachedToUser) {
                    switch (reason)
                    {
                        case Login:
                            if (attachedToUser == null)
                            {
                                postError(g1, ErrorCode.FacebookUserNotFound, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                            } else {
                                // The Facebook account already belongs to a user, so signing in
                                // with the key logs in as that user.
                                ServiceLocator.getDataStore().loginWithToken(getContext(), key, o, ThreadMode.BackgroundThreadCallbackToUI);
                            }
                            break;
                        case Refresh:
                        case Attach:
                            // Attach and Refresh both need a current user to attach to. Without
                            // one they fail.
                            if (getCurrentUser() == null)
                            {
                                postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                            }
                            else if (attachedToUser == null)
                            {
                                // The Facebook account is unattached, so a token login with the
                                // key is made with the current session in place.
                                ServiceLocator.getDataStore().loginWithToken(getContext(), key, o, ThreadMode.BackgroundThreadCallbackToUI);
                            }
                            else if (attachedToUser.getUserId() == getCurrentUser().getUserId())
                            {
                                // Already attached to the current user, so pass off the final result.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // o.onSuccess is called directly and onData is skipped, so
                                        // the cache, settings and session stay as they are. Only
                                        // the friend refresh, tracking and token enabling run.
                                        o.onSuccess(attachedToUser);
                                    }
                                });
                            }
                            else if (attachedToUser.getUserId() != getCurrentUser().getUserId())
                            {
                                // This Facebook account is attached to some other user.
                                postError(g1, ErrorCode.FacebookAlreadyAttached, getContext().getString(StringIds.facebookAttachedToOtherUser), doMerge2);
                            }
                            else
                            {
                                postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(ErrorCode errorCode, String message) {
                    // fetchGame reports FacebookUserNotFound when no user owns this Facebook id.
                    // That is the only error code treated as "not attached yet".
                    if (errorCode == ErrorCode.FacebookUserNotFound)
                    {
                        if (reason == SyncReason.Login)
                        {
                            // Login with an unattached Facebook account still attempts a token
                            // login.
                            ServiceLocator.getDataStore().loginWithToken(getContext(), key, o, ThreadMode.BackgroundThreadCallbackToUI);
                        }
                        else if (reason == SyncReason.Attach)
                        {
                            // Does the current user already have a Facebook account attached?
                            if (getCurrentUser() == null)
                            {
                                postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                            }
                            else if (getCurrentUser().getFacebookId() != 0)
                            {
                                // The Facebook account is unattached but the current user already
                                // has a different nonzero Facebook id, so the user gets the
                                // already-linked message.
                                postError(g1, ErrorCode.FacebookAlreadyAttached, getContext().getString(StringIds.facebookAlreadyLinked), doMerge2);
                            }
                            else
                            {
                                // No, then attach Facebook to the current user: the user is
                                // fetched with the access token sent along.
                                ServiceLocator.getDataStore().getCurrentUser(getContext(), o, ThreadMode.BackgroundThreadCallbackToUI);
                            }
                        }
                        else
                        {
                            // Refresh does not attach a free Facebook account; it fails.
                            postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                        }
                    } else {
                        // Any other lookup error fails the whole flow.
                        postError(g1, ErrorCode.FacebookAttachFailed, getContext().getString(StringIds.facebookConnectFailed), doMerge2);
                    }
                }
            });
        }
    }

    // Logs out of Facebook if needed and reports back on the main thread.
    @Override
    public final void syncAll(final Callback<Void> callback)
    {
        // The data store stops sending the Facebook access token before logging out.
        ServiceLocator.getDataStore().disableAccessToken();
        // Both the success and the failure of the Facebook-side call lead to onSuccess(null). As
        // far as this code goes, callers never get onError, and postError relies on this to
        // deliver its error either way.
        if (com.meldelix.toybox.ServiceLocator.getNetworking().isLoggedIn())
        {
            com.meldelix.toybox.ServiceLocator.getNetworking().requestFriends(getContext().getApplicationContext(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    deliver();
                }

                @Override
                public void onFailure() {
                    deliver();
                }

                // Callbacks from the networking layer are re-posted so that the caller always runs
                // on the main thread.
                private void deliver() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                }
            });
        }
        else
        {
            // When not logged in to Facebook there is nothing to end, but the reply is still
            // posted asynchronously.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }
    
    @Override
    public final void clearAll(final Callback<Void> callback)
    {
        // With no current user, clearing is a no-op that reports success.
        if (!super.isSyncing2())
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
        else
        {
            // The two session clears run on a new thread off the caller's thread. The callback
            // still reaches the main thread because syncAll posts it there.
            new Thread(){
                @Override
                public void run()
                {
                    // The local sessions are cleared before the Facebook logout starts.
                    ServiceLocator.getConfigStore().clearSession();
                    ServiceLocator.getDataStore().clearSession();

                    syncAll(callback);
                }
            }.start();
        }
    }
    
    @Override
    public final void findUser(String name, Callback<User> callback)
    {
        // This throws synchronously when there is no current user.
        if (!super.isSyncing2()) {
            throw new IllegalStateException("A current user is required");
        }

        AppModelCallback<User, User> scryptCallback = new AppModelCallback<User, User>(getContext(), callback)
        {
            @Override
            public void onSuccess(User user)
            {
                callback.onSuccess(user);
            }

            // The found user is returned but not cached.
            @Override
            public void onData(User user) { }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UserNotFound, ErrorCode.UserNotFound, StringIds.userNotFound)) { }
                else super.onError(scryptError, scryptErrorCode, message);
            }
        };
        // The name argument is sent to getUserById as its lookup key.
        ServiceLocator.getDataStore().getUserById(getContext(), name, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    // Get the user's latest state of affairs.
    @Override
    public final void refreshUser(final Callback<User> callback) {
        // This requires a current user, because the request below uses its id.
        if (!super.isSyncing2()) {
            throw new IllegalStateException("A current user is required");
        }

        AppModelCallback<User, User> scryptCallback = new AppModelCallback<User, User>(getContext(), callback)
        {
            @Override
            public void onSuccess(User user) {
                callback.onSuccess(user);
            }

            // onData stores the server's name, email, phone number and the two visibility flags
            // for the current player.
            @Override
            public void onData(User user) {
                // Make sure we update the stored profile of this player.
                ServiceLocator.getConfigStore().updateUserSharing(user.getName(), user.getEmail(), user.getPhoneNumber(), user.isFindSomeoneNew(), user.isLeaderboardShowMeInGlobal());
            }
        };

        ServiceLocator.getDataStore().getUser(getContext(), getCurrentUser().getId(), scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }

    /**
     * Updates the current user's account details on the server and locally.
     * 
     * @param email The email address for the account.
     * @param username The user name for the account.
     * @param password The password for the account; required when the email address changes.
     * @param name The name to display in games for the user.
     * @param wantEmail The flag for user to receive email notifications.
     * @param wantAlerts The flag for user to receive push notifications.
     */
    @Override
    public final void createGame(final String email, final String username, final String password, final String name, final boolean wantEmail, final boolean wantAlerts, final Callback<User> callback)
    {
        if (!super.isSyncing2())
        {
            throw new IllegalStateException("A current user is required");
        }

        // Changing the email address requires a password.
        if (!getCurrentUser().getEmail().equals(email) && password.length() == 0)
        {
            // No request is sent here, and with a null callback the call has no effect. Example:
            // stored "a@x", new "b@x", password "" gives ValidationError; the same email with
            // password "" goes ahead.
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onError(ErrorCode.ValidationError, getContext().getString(StringIds.credentialsRequired));
                    }
                });
            }
        }
        else
        {
            // update the logged in user with new credentials
            AppModelCallback<Void, User> scryptCallback = new AppModelCallback<Void, User>(getContext(), callback)
            {
                // The server returns no body, so the caller gets null instead of the updated user.
                @Override
                public void onSuccess(Void user)
                {
                    callback.onSuccess(null);
                }

                @Override
                public void onData(Void parameter) {
                    // This information has been accepted by the server, so we can update our local data as well.
                    User currentUser = getCurrentUser();
                    // The stored signature is recomputed: from the new email and the device id
                    // when the password is null, or from the email and the password when the
                    // password is not blank. A blank password leaves it unchanged.
                    if (!getCurrentUser().getEmail().equals(email) && password == null) {
                        currentUser.computeSignature(email, FileUtils2.getDeviceId3(getContext(), false));
                    } else if (password != null && password.trim().length() > 0) {
                        currentUser.computeSignature(email, password);
                    }

                    // The local profile is updated with the same values that were sent, once the
                    // server has accepted them.
                    ServiceLocator.getConfigStore().updateUserSharing(username, email, name, wantEmail, wantAlerts);

                    // The data store session is refreshed with the user whose signature may have
                    // just changed.
                    ServiceLocator.getDataStore().setSession(currentUser);
                }

                @Override
                public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                    // Validation failures keep the server's own message, unlike most mappings,
                    // which use a localized string.
                    if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.ValidationFailed, ErrorCode.ValidationError, message)) { }
                    else super.onError(scryptError, scryptErrorCode, message);
                }
            };

            // Every field is sent on each update, not just the ones that changed.
            ServiceLocator.getDataStore().updateUser(getContext(), getCurrentUser().getId(), email, password, username, name, wantEmail, wantAlerts, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
        }
    }
    
    @Override
    public final void removeGames(List<Long> userIds)
    {
        // This is a local cache deletion only, with no server request.
        ServiceLocator.getConfigStore().deleteUsers(userIds);
    }
    
    @Override
    public final void purgeBefore(Date purgeDate)
    {
        // The given date becomes the stored last sync date, the same value that login sets to null
        // and registration sets to now.
        ServiceLocator.getConfigStore().setLastSyncDate(purgeDate);
    }

    @Override
    public final RetryState getSnapshot()
    {
        // This is a direct read of the stored settings object.
        return ServiceLocator.getConfigStore().getSettings();
    }

    @Override
    public final void saveSnapshot(RetryState snapshot)
    {
        // This replaces the stored settings with the given snapshot.
        ServiceLocator.getConfigStore().saveSettings(snapshot);
    }

    @Override
    public final void fetchGamesByUser(String username, Callback<List<User>> callback)
    {
        // This throws synchronously when there is no current user.
        if (!super.isSyncing2()) {
            throw new IllegalStateException("A current user is required");
        }

        AppModelCallback<List<User>, List<User>> scryptCallback = new AppModelCallback<List<User>, List<User>>(getContext(), callback) {
            @Override
            public void onSuccess(List<User> users) {
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onData(List<User> parameter) { }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                // Validation failures show a fixed search message instead of the server's text.
                if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.ValidationFailed, ErrorCode.ValidationError, getContext().getString(StringIds.searchValidationError))) { }
                else super.onError(scryptError, scryptErrorCode, message);
            }
        };

        // The username is sent to previewMerge, and the returned list is passed through without
        // caching.
        ServiceLocator.getDataStore().previewMerge(getContext(), username, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    @Override
    public final void checkGame(String email, Callback<Boolean> callback)
    {
        if (!super.isSyncing2()) {
            throw new IllegalStateException("A current user is required");
        }

        AppModelCallback<Void, Boolean> scryptCallback = new AppModelCallback<Void, Boolean>(getContext(), callback)
        {
            @Override
            public void onSuccess(Void parameter) {
                // Success always reports true. Failures go through onError, so false is never
                // delivered from here.
                callback.onSuccess(Boolean.valueOf(true));
            }

            @Override
            public void onData(Void parameter) { }
        };

        // The email is sent to mergeAccount with no local changes.
        ServiceLocator.getDataStore().mergeAccount(getContext(), email, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    @Override
    public final void fetchActiveGame(final Callback<User> callback)
    {
        // Fixed once, so every retry measures elapsed time from the first attempt.
        final long start = System.currentTimeMillis();
        // The stored timer in seconds becomes milliseconds, with 60 giving 60000 ms when the
        // setting is absent.
        final long timeout = 1000L * com.meldelix.toybox.ServiceLocator.getReporter().getLong("MergeLockedNotificationTimer", 60L);
        // The Handler is bound to the calling thread's Looper, so this method must be called from
        // a thread that has one, typically the main thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With the 60000 ms default and a 2000 ms retry, this allows about thirty
                // attempts, fewer if requests are slow. After that the caller gets
                // MergingAccountsTimedOut with an empty message.
                if ((System.currentTimeMillis() - start) > timeout) {
                    callback.onError(ErrorCode.MergingAccountsTimedOut, "");
                } else {
                    // A reference to this runnable so the retry reposts the same instance, keeping
                    // start and timeout.
                    final Runnable self = this;
                    AppModelCallback<User, User> scryptCallback = new AppModelCallback<User, User>(getContext(), callback) {
                        @Override
                        public void onSuccess(User currentUser) {
                            callback.onSuccess(currentUser);
                        }

                        @Override
                        public void onData(User parameter) { }

                        @Override
                        public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                            // Retry while the account merge is still running.
                            if (scryptErrorCode == com.meldelix.wfframework.request.ErrorCode.AccountMergeInProgress) {
                                // Only AccountMergeInProgress retries, 2000 ms after the error
                                // arrives. Every other error ends the polling.
                                handler.postDelayed(self, 2000L);
                            } else {
                                super.onError(scryptError, scryptErrorCode, message);
                            }
                        }
                    };

                    // The current user is required here, and a fresh server read is asked for each
                    // attempt.
                    ServiceLocator.getDataStore().getUserNoCache(getContext(), getCurrentUser().getUserId(), scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
                }
            }
        });
    }
    
    @Override
    public final void removeGame(long userId)
    {
        // The one-user form of removeGames.
        ServiceLocator.getConfigStore().deleteUsers(java.util.Collections.singletonList(userId));
    }

    @Override
    public final void deleteGame(String userId, Callback<Void> callback)
    {
        // This throws synchronously when there is no current user.
        if (!super.isSyncing2()) {
            throw new IllegalStateException("A current user is required");
        }

        AppModelCallback<Void, Void> scryptCallback = new AppModelCallback<Void, Void>(getContext(), callback)
        {
            @Override
            public void onSuccess(Void parameter) {
                callback.onSuccess(null);
            }

            @Override
            public void onData(Void parameter) { }

            @Override
            public void onError(int scryptError, com.meldelix.wfframework.request.ErrorCode scryptErrorCode, String message) {
                // The two Twitter-specific server codes get localized messages. Others use the
                // default handling.
                if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.UnauthorizedTwitterAccess, ErrorCode.UnauthorizedTwitterAccess, StringIds.unauthorizedTwitterAccess)) { }
                else if (reportFailure(scryptErrorCode, com.meldelix.wfframework.request.ErrorCode.TooManyTweets, ErrorCode.TooManyTweets, StringIds.tooManyTweets)) { }
                else super.onError(scryptError, scryptErrorCode, message);
            }
        };

        // The string argument is sent to postTweet as given.
        ServiceLocator.getDataStore().postTweet(getContext(), userId, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }
    
    @Override
    public final void fetchTitle(int skin, Callback<String> callback)
    {
        // With a null callback no request is made at all.
        if (callback != null) {
            AppModelCallback<String, String> scryptCallback = new AppModelCallback<String, String>(getContext(), callback) {
                @Override
                public void onSuccess(String title) {
                    if (callback != null) {
                        callback.onSuccess(title);
                    }
                }

                @Override
                public void onData(String parameter) { }
            };

            // The skin value is passed through to callNpsProxy, and the resulting string goes to
            // the caller uncached.
            ServiceLocator.getDataStore().callNpsProxy(getContext(), skin, scryptCallback, ThreadMode.BackgroundThreadCallbackToUI);
        }
    }
    
    @Override
    public final void flush()
    {
        // This requires a current user; with none, user.getFacebookId() would throw a
        // NullPointerException.
        User user = getCurrentUser();

        // Remember the facebook id if we can.
        long fbId = user.getFacebookId();
        // A Facebook id of 0 means none is attached, so only the user id property is recorded.
        if (fbId != 0)
            com.meldelix.toybox.ServiceLocator.getAnalytics().trackProperty("1", String.valueOf(fbId));

        // Remember the user id also.
        com.meldelix.toybox.ServiceLocator.getAnalytics().trackProperty("24", String.valueOf(user.getId()));
    }
}
