/*
 * Obtains an anonymous identity from a remote service and keeps it across runs of the app. The
 * constructor loads userId, password, zid, token and expiry from a private preferences file, then
 * creates a random password if none was stored. connect either registers the device first,
 * receiving and persisting zid and userId before chaining into token issuance, or goes straight to
 * token issuance when a userId is already known. The issued token must carry the stored zid, and
 * it is recorded in the anonymous user session before the listener hears of success. Every request
 * goes through the ConnectionManager singleton, and the response callbacks write into the instance
 * fields.
 */
package com.meldelix.core.anon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousAuth {

    /**
     * Log tag, package-visible so the nested JNI listener can use it too.
     */
    static final String TAG = AnonymousAuth.class.getSimpleName();

    /**
     * Operation names handed to DAPIRequest; each one is used by exactly one of the three request
     * methods below.
     */
    private static final String REGISTER_DEVICE = "auth.registerDevice";
    private static final String ISSUE_TOKEN = "auth.issueToken";
    private static final String GET_TOKEN_INFO = "auth.getTokenInfo";

    /**
     * The userId, password, zid, token and expires keys serve as JSON field names and also as
     * preferences keys in restore and save, so renaming one changes both the wire format and the
     * stored data.
     */
    private static final String USERID_KEY = "userId";
    private static final String PASSWORD_KEY = "password";
    private static final String ZID_KEY = "zid";
    private static final String APP_ID_KEY = "appId";
    private static final String TOKEN_KEY = "token";
    private static final String EXPIRES_KEY = "expires";

    /**
     * Name of the private preferences file that holds the persisted identity.
     */
    private static final String PERFERENCES_FILE_NAME = "anon_prefs";

    private final String mUrl;
    /**
     * Identity state: filled by restore, then overwritten by response callbacks; null until
     * restored or returned by the service.
     */
    String mUserId;
    String mPassword;
    String mZid;
    String mToken;
    String mExpires;
    /**
     * Set once in the constructor and sent with every request.
     */
    final String mAppId;
    final Context mContext;

    /**
     * Callback for the results of the anonymous auth dapi calls.
     */
    public interface AnonymousAuthListener {
        /**
         * Receives the zid from the issueToken response, and only after the anonymous session has
         * been stored.
         */
        void onSuccess(String zid);

        /**
         * errorCode is 0 for failures detected in this class, such as JSON errors, a null or
         * unsuccessful response, or an exception while building the request; otherwise it is the
         * code passed on from the network layer.
         */
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Listener that forwards the results to native code.
     */
    public static class AnonymousAuthJNIListener implements AnonymousAuthListener {

        private final long mResponsePointer;

        public AnonymousAuthJNIListener() {
            mResponsePointer = 0;
        }

        @Override
        public void onSuccess(String zid) {
            Log.d(AnonymousAuth.TAG, " ok we are calling onSuccess 0");
            // Success reaches native code with errorCode -1 and a null message, and the zid
            // travels in the jsonData slot.
            notifyComplete(0L, zid, null, -1);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Errors reach native code with a null data slot plus the received code and message.
            notifyComplete(0L, null, errorMessage, errorCode);
        }

        /**
         * Implemented in a native library, which must already be loaded when a callback fires,
         * otherwise the call throws UnsatisfiedLinkError.
         */
        private native void notifyComplete(long pointer, String jsonData, String errorMessage,
                int errorCode);

    }

    /**
     * Default base url used in creating communication with the dapi
     */
    public AnonymousAuth(Context context, String appId) {
        // Delegates to the three-argument constructor, so the same validation and restore apply.
        this(context, "https://api.dapi.example/", appId);
    }

    /**
     * Selectable base url used in creating communication with the dapi 
     */
    public AnonymousAuth(Context context, String dapiBaseUrl, String appId) {
        
        // Each required argument is checked up front, so a bad one fails at construction instead
        // of later inside a network callback.
        if (context == null) {
            throw new IllegalArgumentException(
                "Need a context to get anonymous zid");
        }

        if (TextUtils.isEmpty(dapiBaseUrl)) {
            throw new IllegalArgumentException(
                    "The url cannot be empty");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException(
            "The appId cannot be empty");
        }
        
        this.mContext = context;
        this.mUrl = dapiBaseUrl;
        this.mAppId = appId;
        // Initialized here because every request method depends on ConnectionManager.INSTANCE to
        // execute its request.
        ConnectionManager.INSTANCE.init(mContext);
        // restore must run before the password check below; otherwise it would replace a freshly
        // generated password with the stored value or with null.
        restore();

        // A password is generated only when none was restored, and it is persisted only by save
        // after a successful registerDevice. Example: a 36-character UUID string loses its four
        // hyphens and becomes 32 lowercase hex characters.
        if (TextUtils.isEmpty(mPassword)) {
            mPassword = UUID.randomUUID().toString();
            mPassword = mPassword.toLowerCase();
            mPassword = mPassword.replace("-", "");
        }
    }

    /**
     * When there is no userId yet, the registerDevice operation on the dapi is used first
     * to get the userId, which then is used to make a call to the issueToken operation
     * on the dapi in order to get the anonymous token.
     * When a userId is already known, issueToken is called directly.
     */
    public void connect(final AnonymousAuthListener listener) {

        // TextUtils.isEmpty treats null and "" alike, so a first run with nothing restored always
        // registers first.
        if (TextUtils.isEmpty(mUserId)) {
            registerDevice(listener);
        } else {
            issueToken(listener);
        }
    }


    /**
     * Accessor
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Accessor
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Accessor
     */
    public String getZid() {
        // Set only by restore or registerDevice; issueToken compares against it but never changes
        // it.
        return mZid;
    }

    /**
     * Accessor
     */
    public String getToken() {
        // Set by a successful issueToken response or by restore.
        return mToken;
    }

    /**
     * Accessor
     */
    public String getExpires() {
        // The expiry string exactly as the service returns it, never parsed here.
        return mExpires;
    }


    /**
     * The registerDevice call to the API
     * Only needed while no userId has been stored for the device
     * On success the issueToken call follows, whose result reaches the listener;
     * errors are reported via the onError method.
     */
    void registerDevice(final AnonymousAuthListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the password is sent; the response supplies the zid and userId.
            jsonObject.put(PASSWORD_KEY, mPassword);
        } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.getMessage(), jsonException);
            listener.onError(0, "JSONException occurred when creating the dapi request");
            return;
        }

        try {
            // Unlike the other two calls, no SNID or token is supplied, because no session exists
            // at this point.
            DAPIRequest dAPIRequest = new DAPIRequest(mUrl, REGISTER_DEVICE, jsonObject.toString(), mAppId,
                    new ResponseListener<DAPIResponse>(){

                        @Override
                        public void onSuccess(int responseCode, Header[] headers, DAPIResponse data) {
                            // A null or unsuccessful response is reported as code 0, just like a
                            // local failure.
                            if (data != null && data.isSuccess()) {
                                Log.v(TAG, "registerDevice success at " + new Date() + ": responseCode=" + responseCode + "\", data=\"" + data.toString() + "\"");

                                try {
                                    JSONObject jobject = data.getDataJSONObject();
                                    // getString throws when a field is missing. If zid parses but
                                    // userId does not, mZid is already updated, mUserId is not,
                                    // and nothing is saved.
                                    mZid = jobject.getString(ZID_KEY);
                                    mUserId = jobject.getString(USERID_KEY);
                                } catch (JSONException jsonException) {
                                    Log.e(TAG, jsonException.getMessage(), jsonException);
                                    listener.onError(0, "Json exception occured while parsing the dapi response");
                                    return;
                                }

                                // Saving before issueToken keeps the new userId and zid even if
                                // token issuance fails, so the next connect skips registration.
                                save();
                                issueToken(listener);
                            } else {
                                Log.e(TAG, "dapi response was null or not successful");
                                listener.onError(0, "dapi response was null or not successful");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, DAPIResponse data) {
                            Log.v(TAG, "registerDevice error at " + new Date() + ": errorCode=" + errorCode + ", errorMessage: \"" + errorMessage + "\", data=\"" + data + "\"");
                            // Here the response data is appended after a newline; the other two
                            // calls pass errorMessage alone.
                            listener.onError(errorCode, errorMessage + "\n" + data);
                        }
                    });
            ConnectionManager.INSTANCE.executeRequest(dAPIRequest, null);
        } catch(Exception e) {
            // Any exception while building or submitting the request is reported with code 0.
            Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occured while making the dapi request");
        }
    }


    /**
     * The issueToken call to the dapi is made in order to return
     * an anonymous token. We use the userId obtained in the registerDevice call
     * to return the anonymous token
     *
     * The listener will be notified via the onSuccess method if the operation succeeds
     * or via the onError method if there is an error.
     */
    void issueToken(final AnonymousAuthListener listener) {

        JSONObject loginRequest = new JSONObject();
        try {
            // The same password sent to registerDevice is sent again, which is why the constructor
            // keeps a restored password rather than making a new one.
            loginRequest.put(USERID_KEY, mUserId);
            loginRequest.put(PASSWORD_KEY, mPassword);
            loginRequest.put(APP_ID_KEY, mAppId);
        } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.getMessage(), jsonException);
            listener.onError(0, "JSONException occurred when creating the dapi request");
            return;
        }

        try {
            DAPIRequest dAPIRequest = new DAPIRequest(mUrl, ISSUE_TOKEN, loginRequest.toString(),
                    mAppId, com.meldelix.core.util.SocialUtil.SNID.Anonymous, null, new ResponseListener<DAPIResponse>(){

                        @Override
                        public void onSuccess(int responseCode, Header[] headers, DAPIResponse data) {
                            if (data != null && data.isSuccess()) {
                                Log.v(TAG, "issueToken success at " + new Date() + ": responseCode=" + responseCode + "\", data=\"" + data.toString() + "\"");

                                try {
                                    JSONObject jobject = data.getDataJSONObject();
                                    // Token and expiry are stored before the zid check, so on a
                                    // mismatch they keep the new values even though onError is
                                    // reported.
                                    mToken = jobject.getString(TOKEN_KEY);
                                    mExpires = jobject.getString(EXPIRES_KEY);
                                    String responseZid = jobject.getString(ZID_KEY);
                                    // The zid in the response must equal the one from registration
                                    // or restore. On a mismatch, no session is created or updated.
                                    if (!mZid.equals(responseZid)) {
                                        Log.v(TAG, "issueToken zid mismatch error: expected " + mZid + ", got " + responseZid);
                                        listener.onError(0, "issueToken zid mismatch error: expected " + mZid + ", got " + responseZid);
                                        return;
                                    }

                                    // An existing anonymous session only has its token and expiry
                                    // refreshed; otherwise a new session is built from all six
                                    // identity values.
                                    UserSessionManager userSessionManager = UserSessionManager.getInstance(mContext);
                                    if (userSessionManager.hasSession(SNID.Anonymous)) {
                                        ((AnonUserSession) userSessionManager.getSession(SNID.Anonymous)).update(mToken, mExpires);
                                    } else {
                                        AnonUserSession anonSession = new AnonUserSession(mZid, mAppId, mUserId, mPassword, mToken, mExpires);
                                        userSessionManager.addSession(SNID.Anonymous, anonSession);
                                    }

                                    // notify the caller after we saved the anon session
                                    listener.onSuccess(responseZid);
                                } catch (JSONException jsonException) {
                                    Log.e(TAG, jsonException.getMessage(), jsonException);
                                    listener.onError(0, "Json exception occured while parsing the dapi response");
                                    return;
                                }
                            } else {
                                Log.e(TAG, "dapi response was null or not successful");
                                listener.onError(0, "dapi response was null or not successful");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, DAPIResponse data) {
                            Log.v(TAG, "issueToken error at " + new Date() + ": errorCode=" + errorCode + ", errorMessage: \"" + errorMessage + "\", data=\"" + data + "\"");
                            // Only the message is forwarded; the response data is only logged.
                            listener.onError(errorCode, errorMessage);
                        }
                    });
            ConnectionManager.INSTANCE.executeRequest(dAPIRequest, null);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occurred when creating the dapi request");
        }
    }

    /**
     * The getTokenInfo call to the dapi is made in order to return
     * information about the anonymous token.
     *
     * A successful response is only logged; the listener is notified
     * via the onError method if there is an error.
     */
    public void getTokenInfo(final AnonymousAuthListener listener) {

        JSONObject jsonObject = new JSONObject();
        try {
            // The token goes in the request body and, quoted, in the request itself as well.
            jsonObject.put(TOKEN_KEY, mToken);
        } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.getMessage(), jsonException);
            listener.onError(0, "JSONException occurred when creating the dapi request");
        }

        try {
            // JSONObject.quote wraps the token in double quotes and escapes it, for example abc
            // becomes "abc"; the zid is passed too.
            DAPIRequest dAPIRequest = new DAPIRequest(mUrl, GET_TOKEN_INFO, jsonObject.toString(), mAppId,
                    com.meldelix.core.util.SocialUtil.SNID.Anonymous, JSONObject.quote(mToken), mZid, new ResponseListener<DAPIResponse>(){

                @Override
                public void onSuccess(int responseCode, Header[] headers, DAPIResponse data) {
                    // A successful response is only logged, and this method never calls onSuccess,
                    // so callers hear back only on failure.
                    if (data != null && data.isSuccess()) {
                        Log.v(TAG, "getTokenInfo success at " + new Date() + ": responseCode=" + responseCode + "\", data=\"" + data.toString() + "\"");
                        return;
                    } else {
                        Log.e(TAG, "dapi response was null or not successful");
                        listener.onError(0, "dapi response was null or not successful");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage, DAPIResponse data) {
                    Log.v(TAG, "getTokenInfo error at " + new Date() + ": errorCode=" + errorCode + ", errorMessage: \"" + errorMessage + "\", data=\"" + data + "\"");
                    listener.onError(errorCode, errorMessage);
                }
            });
            ConnectionManager.INSTANCE.executeRequest(dAPIRequest, null);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occurred when creating the dapi request");
        }
    }


    /**
     * Keys that are absent read as null, so on a first run every field is null and the constructor
     * generates a password.
     */
    void restore() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        mUserId = sharedPreferences.getString(USERID_KEY, null);
        mPassword = sharedPreferences.getString(PASSWORD_KEY, null);
        mZid = sharedPreferences.getString(ZID_KEY, null);
        mToken = sharedPreferences.getString(TOKEN_KEY, null);
        mExpires = sharedPreferences.getString(EXPIRES_KEY, null);
    }

    /**
     * All five fields are written, and putString with a null value removes that key instead of
     * storing an empty string.
     */
    void save() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERID_KEY, mUserId);
        editor.putString(PASSWORD_KEY, mPassword);
        editor.putString(ZID_KEY, mZid);
        editor.putString(TOKEN_KEY, mToken);
        editor.putString(EXPIRES_KEY, mExpires);

        SharedPreferencesCompat.apply(editor);
    }
}
