package com.meldelix.sdk.mobileads.dapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.mobileads.MobileAdManager;
import com.meldelix.sdk.mobileads.TargetingValue;
import com.meldelix.sdk.mobileads.model.AdEventRecord;
import com.meldelix.sdk.mobileads.utils.AdConfig;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DapiService has two tasks. First, it manages getting an anonymous auth and
 * other auth tokens so that queries can be run against the DAPI. Second it
 * formulates the queries that are used to retrieve the ads.
 */
public final class DapiService extends DapiBase
{
    /**
     * Created eagerly. init must run before any call that needs authentication, since authHandler
     * is null until then.
     */
    private static final DapiService INSTANCE = new DapiService();

    Context context;

    /** The single worker thread used for all authentication. */
    private static AnonymousAuthHandler authHandler;

    private static HandlerThread authThread;

    /**
     * Holds one client per SNID, created lazily by ClientResolveCallback and guarded by locking on
     * this map.
     */
    final EnumMap<SNID, DAPIClient> clients;

    private DapiService()
    {
        this.clients = new EnumMap<SNID, DAPIClient>(SNID.class);
    }

    public static DapiService getInstance()
    {
        return INSTANCE;
    }

    /**
     * Starts the auth thread on the first call and a new handler on it on each call, and queues the
     * first auth. The listener is registered before the request so it hears the first result.
     */
    public final void init(final Context context, final SessionListener listener)
    {
        this.context = context;

        // NOTE: the handler thread will only process one message at a time -- very important!
        if (authHandler != null)
        {
            authHandler.cancelAuth();
        }
        if (authThread == null)
        {
            authThread = new HandlerThread("DapiAuthWorkerThread", 5);
            authThread.start();
        }
        authHandler = new AnonymousAuthHandler(context, authThread.getLooper());
        authHandler.addListener(listener);
        // kick off the first authentication; the handler reschedules renewals itself
        authHandler.requestAuth();
    }

    /**
     * Clears only queued auth requests and the scheduled renewal. A running auth completes and the
     * thread keeps running. Does nothing before init.
     */
    public static void shutdown()
    {
        if (authHandler != null)
        {
            authHandler.cancelAuth();
        }
    }

    @Override
    public final void fetchAds(final String requestId, final List<String> adSlotNames,
            final DapiCallback callback)
    {
        // nothing without slot names
        if (adSlotNames == null || adSlotNames.isEmpty())
        {
            // Returns without calling the callback, so callers get no result for an empty slot
            // list.
            return;
        }

        try
        {
            final JSONObject params = buildBaseParams();
            params.put("adSlotNames", new JSONArray(adSlotNames));
            this.callDapi(requestId, "adEngine.fetchAds", params, null, callback, false);
        }
        catch (final JSONException e)
        {
            // just let them know that there's a problem
            final String msg = "construction of dapi call failed: invalid json";
            // Code 0 marks a local build failure. The callback must be non-null here.
            callback.onError(0, msg, null);
            return;
        }
    }

    @Override
    public final void selectAds(final String requestId, final List<String> adSlotNames,
            final Map<String, TargetingValue> targeting, final DapiCallback callback)
    {
        // nothing without slot names
        if (adSlotNames == null || adSlotNames.isEmpty())
        {
            return;
        }

        try
        {
            final JSONObject params = buildBaseParams();
            params.put("adSlotNames", new JSONArray(adSlotNames));

            this.callDapi(requestId, "adEngine.selectAds", params, targeting, callback, false);
        }
        catch (final JSONException e)
        {
            // just let them know that there's a problem
            final String msg = "construction of dapi call failed: invalid json";
            callback.onError(0, msg, null);
            return;
        }
    }

    /**
     * Shared by fetchAds and selectAds. It always adds "misc" client info, and adds "max" and
     * "outputFormat" only when configured. For example, a max of 0 sends no "max" key.
     */
    private static JSONObject buildBaseParams() throws JSONException
    {
        final AdConfig config = AdConfig.getInstance();

        final JSONObject params = new JSONObject();

        // only include if not using default
        if (config.getMaxAds() > 0)
        {
            params.put("max", config.getMaxAds());
        }

        addClientInfo(params);

        // Only add if set
        if (AdConfig.getInstance().getOutputFormat() != null)
        {
            params.put("outputFormat", AdConfig.getOutputFormat());
        }

        return params;
    }

    /**
     * records must be non-null; an empty list still sends an empty "events" array. Each report
     * gets a fresh random request id. Only JSON errors reach the callback; other failures
     * propagate.
     */
    public final void reportEvents(final List<AdEventRecord> records, final DapiCallback callback)
    {
        final JSONObject params = new JSONObject();

        try
        {
            final JSONArray jsonEvents = new JSONArray();
            for (final AdEventRecord event : records)
            {
                jsonEvents.put(event.toJson());
            }

            params.put("events", jsonEvents);
            addClientInfo(params);
        }
        catch (final JSONException e)
        {
            // just let them know that there's a problem
            final String msg = "construction of dapi call failed: invalid json";
            callback.onError(0, msg, null);
            return;
        }

        this.callDapi(UUID.randomUUID().toString(), "adEngine.report", params, null, callback,
                false);
    }

    /** Sends a tracking call for the anonymous session's zid. */
    private void trackEvent(final String methodName, final Map<String, String> params,
            final DapiCallback callback)
    {
        // A null method or null params returns without calling the callback.
        if (methodName == null || params == null)
            return;

        try
        {
            final JSONObject trackParams = new JSONObject(params);

            trackParams.put("clientId", AdConfig.getInstance().getClientId());
            trackParams.put("overrideAppId", 80000005);
            final UserSession session = UserSessionManager.getInstance(this.context).getSession(
                    SNID.Anonymous);
            final String zid = session != null ? session.mZid : null;

            // Tracking never starts authentication. Without an anonymous session that has a zid,
            // nothing is sent and the callback is not invoked.
            if (session != null && zid != null)
            {
                trackParams.put("zid", zid);
                trackParams.put("overrideSnid", session.mSnId);

                // Passing false means tracking calls carry no device "context" object.
                this.callDapiInternal(UUID.randomUUID().toString(), methodName, trackParams, null,
                        callback, false, false);
            }
            else
            {
                final String errorMsg = "Attempted to track with invalid session: " + session
                        + " or zid: " + zid;
            }
        }
        catch (final JSONException e)
        {
            // just let them know that there's a problem
            final String msg = "construction of dapi call failed: invalid json";
            callback.onError(0, msg, null);
            return;
        }
    }

    @Override
    public final void logCount(final Map<String, String> countParams, final DapiCallback callback)
    {
        this.trackEvent("track.logCount", countParams, callback);
    }

    @Override
    public final void logAssociate(final Map<String, String> associateParams,
            final DapiCallback callback)
    {
        this.trackEvent("track.logAssociate", associateParams, callback);
    }

    /**
     * Always adds the device context. params is modified in place: its "context" key is set,
     * replacing any earlier one, which lets a retry reuse the same params.
     */
    final void callDapi(final String requestId, final String methodName, final JSONObject params,
            final Map<String, TargetingValue> context, final DapiCallback responseCallback,
            final boolean isAuthRetry)
    {
        this.callDapiInternal(requestId, methodName, params, context, responseCallback, isAuthRetry,
                true);
    }

    /**
     * Builds the device context. It then either makes the call right away when an anonymous
     * session exists, or queues an auth request and makes the call from its callback. Any
     * exception, JSON ones included, is rethrown unchecked instead of reaching responseCallback.
     */
    private void callDapiInternal(final String requestId, final String methodName,
            final JSONObject params, final Map<String, TargetingValue> context,
            final DapiCallback responseCallback, final boolean isAuthRetry,
            final boolean addMobileDataToContext)
    {
        try
        {
            final JSONObject dapiContext = new JSONObject();

            if (addMobileDataToContext)
            {
                dapiContext.put("device.os", "Android");
                dapiContext.put("device.osVersion", Build.VERSION.RELEASE);
                dapiContext.put("device.manufacturer", Build.MANUFACTURER);
                dapiContext.put("device.model", Build.MODEL);

                final ConnectivityManager cm = (ConnectivityManager) this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Mobile networks report their subtype, e.g. "LTE", and others their type, e.g.
                // "WIFI". No active network gives "DISCONNECTED".
                final String connectionName = networkInfo == null ? "DISCONNECTED" : (networkInfo
                        .getTypeName().contains("MOBILE") ? networkInfo.getSubtypeName() : networkInfo
                        .getTypeName());

                dapiContext.put("device.connection", connectionName);

                final String layoutAndSize = getScreenLayout(this.context);
                dapiContext.put("device.layoutSize", layoutAndSize);

                // Get the screen resolution
                final WindowManager windowManager = (WindowManager) this.context
                        .getSystemService(Context.WINDOW_SERVICE);
                final Display display = windowManager.getDefaultDisplay();

                final DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);

                final String screenSize = displaymetrics.widthPixels + "x"
                        + displaymetrics.heightPixels;
                dapiContext.put("device.screenResolution", screenSize);

                final String density = Integer.toString(displaymetrics.densityDpi);
                dapiContext.put("device.screenDensity", density);

                final TelephonyManager tm = (TelephonyManager) this.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // may be null.
                if (tm != null)
                {
                    dapiContext.put("device.carrier", tm.getNetworkOperatorName());
                }

                final String locale = Locale.getDefault().toString();
                dapiContext.put("device.locale", locale);

                dapiContext.put("geo.countryCode", Locale.getDefault().getCountry());

                final MobileAdManager adManager = MobileAdManager.getInstance();
                // Add app level params.
                final Map<String, TargetingValue> customParams = adManager.getCustomParams();
                // App-level params are written before the method-level targeting below.
                TargetingValue.writeJson(customParams, dapiContext);

                // add method level content
                TargetingValue.writeJson(context, dapiContext);

                // adding in version, clientType, requestId onto context
                dapiContext.put("client.mraidVersion", "1.0");
                dapiContext.put("client.version", "1.4.7");
                dapiContext.put("client.type", "MobileNative");
                // The request id travels inside the context, so calls without device data carry
                // none.
                dapiContext.put("requestId", requestId);

                // embed context
                params.put("context", dapiContext);
            }

            // once we get the DAPIClient, attempt to make the call and dispatch results.

            // retries the call on auth errors
            final AuthRetryResponseListener tokenResponseCallback = new AuthRetryResponseListener(
                    this, methodName, params, responseCallback);

            // Resolution errors go straight to the caller's callback, while responses pass through
            // the retry listener first.
            final DapiCallDispatcher responseDispatcher = new DapiCallDispatcher(this,
                    responseCallback, methodName, params, tokenResponseCallback);

            final ResultCallback<SNID> dapiClientCallback = new ClientResolveCallback(this,
                    responseDispatcher);

            final SNID snid = SNID.Anonymous;
            // if no active session exists we're going to call auth and wait for it to return.
            final UserSession session = UserSessionManager.getInstance(this.context).getSession(
                    snid);
            // With a session, the call proceeds synchronously on the caller's thread; a retry after
            // an auth error does not reuse the session the server refused.
            if (session != null && !isAuthRetry)
            {
                // we already have auth go ahead and perform the call
                dapiClientCallback.onResult(snid);
            }
            else
            {
                // no usable session: authenticate first, then make the call.
                final AuthRetryCallback authCallback = new AuthRetryCallback(this, isAuthRetry,
                        dapiClientCallback);

                // isAuthRetry becomes the cached flag, so a retry forces a fresh auth even though
                // a session exists. The call then continues asynchronously from the auth callback.
                authHandler.requestAuthWithCallback(authCallback);
            }
        }
        catch (final Exception e)
        {
            throw new RuntimeException(
                    "DAPI Exception Occurred: " + e.getLocalizedMessage(), e);
        }
    }

    /** Local utility for extracting JSON */
    static JSONObject extractJson(final DAPIResponse response)
    {
        // Stays null for a null response or for data that fails to parse.
        JSONObject json = null;
        try
        {
            if (response != null)
            {
                json = response.getDataJSONObject();
            }
        }
        catch (final JSONException e)
        {
            json = null;
        }
        return json;
    }

    static Boolean extractBoolean(final DAPIResponse response)
    {
        // Three-way result: true or false for those words in any case, and null for anything else,
        // including a null response.
        Boolean retVal = null;
        if (response != null)
        {
            final String data = response.getData();
            if ("true".equalsIgnoreCase(data))
            {
                retVal = true;
            }
            else
            {
                if ("false".equalsIgnoreCase(data))
                {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    private static void addClientInfo(final JSONObject params) throws JSONException
    {
        final JSONObject clientInfo = new JSONObject();
        clientInfo.put("clientId", AdConfig.getInstance().getClientId());
        // Replaces any existing "misc" entry.
        params.put("misc", clientInfo);
    }
}
