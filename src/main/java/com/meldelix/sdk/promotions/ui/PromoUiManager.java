/*
 * Holds the process-wide prestitial state, the last promotions response, its decoded image and a
 * ready flag, in one lazily created singleton. loadAds sends a getAll request; on success
 * cacheData validates the first message, saves the JSON to per-game SharedPreferences, downloads
 * the image and sets prestitialReady. showPrestitial then starts PromoPrestitialActivity, whose
 * view reads getMessage and getBitmap, and the click listeners call reset afterwards. The
 * constructor restores the saved JSON, but neither the bitmap nor the ready flag, so a new load is
 * needed before showing.
 */
package com.meldelix.sdk.promotions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.meldelix.core.net.ServiceHost;
import com.meldelix.sdk.promotions.PromoApiMethod;
import com.meldelix.sdk.promotions.PromoCallback;
import com.meldelix.sdk.promotions.PromoRequest;
import com.meldelix.sdk.promotions.PromoServer;

/**
 *  Simple PromoUIManager class for the prestitial.
 */

public final class PromoUiManager {
    private Context appContext;
    /**
     * Full server response; getMessage digs the ad out of its data.message field.
     */
    JSONObject data;
    /**
     * Set only by cacheData after the data validates and the image decodes; showPrestitial
     * requires it.
     */
    boolean prestitialReady = false;
    boolean requestInFlight = false;
    public static boolean loggingEnabled = false;
    private String userId;
    private int networkId;
    private int clientId;
    private long gameId;
    private Bitmap bitmap = null;
    /**
     * Created on the first getInstance call; later calls ignore their arguments.
     */
    private static PromoUiManager instance = null;
    private SharedPreferences prefs;
    private PromoServer server = PromoServer.promoServerProd;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Synchronized so concurrent first calls create one instance; ids passed after that are
     * ignored, so every caller in the process shares the first user, network, game and client ids.
     */
    public static synchronized PromoUiManager getInstance(Context appContext, String userId, int networkId, long gameId, int clientId)
    {
        if (instance == null)
        {
            instance = new PromoUiManager(appContext, userId, networkId, gameId, clientId);
        }

        return instance;
    }
        
    private PromoUiManager(Context appContext, String userId, int networkId, long gameId, int clientId)
    {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.appContext = appContext.getApplicationContext();
        this.userId = userId;
        this.clientId = clientId;
        this.networkId = networkId;
        this.gameId = gameId;
        // Both file and key include the game id, e.g. game 42 reads key PROMO_JSON_DATA_42 from
        // file PROMO_PERF_42.
        prefs = appContext.getSharedPreferences("PROMO_PERF_" + this.gameId, Context.MODE_PRIVATE);

        String result = prefs.getString("PROMO_JSON_DATA_" + gameId, null);
        if(result != null){
          try
          {
            JSONObject jsonObj = new JSONObject(result);
            this.data = jsonObj;
          }
          catch(JSONException ex)
          {
              // An unparseable cached value, including the empty string written when clearing, is
              // logged and leaves data null.
              Log.i("PromoUIManager", "JsonException parsing data from preferences: " + ex.getMessage());
          }
        }
    }

    // Starts the prestitial activity if a valid ad and its image are loaded.
    public synchronized boolean showPrestitial(Activity activityIn)
    {
        boolean result = false;

        try
        {
            // Checks the ready flag, then the bitmap, then data validity; each failure logs when
            // logging is on and returns false, and null data returns false without logging.
            if (prestitialReady)
            {
                if (bitmap != null)
                {
                    if (prestitialReady && data != null)
                    {
                        // Rechecked at show time because isDataValid also rejects an ad whose
                        // launch URL has become handled since it was cached.
                        if (isDataValid())
                        {
                            final Intent intent = new Intent(activityIn, PromoPrestitialActivity.class);

                            intent.putExtra("snNetworkId", networkId);
                            intent.putExtra("snUserId", userId);
                            intent.putExtra("sourceGameId", gameId);
                            intent.putExtra("clientId", clientId);

                            // NO_HISTORY keeps the prestitial off the back stack once the user
                            // leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activityIn.startActivity(intent);
                            result = true;
                        }
                        else
                        {
                            if (loggingEnabled)
                            {
                                Log.w("PromoUIManager", "json data is not valid");
                            }

                            return result;
                        }
                    }
                }
                else
                {
                    if (loggingEnabled)
                    {
                        Log.w("PromoUIManager", "image is not loaded");
                    }

                    return result;
                }
            }
            else
            {
                if (loggingEnabled)
                {
                    Log.w("PromoUIManager", "data is not initialized for prestitial");
                }

                return result;
            }
        }
        catch (Exception e)
        {
            Log.e("PromoUIManager", "Error displaying Prestitial:" + e.getMessage(), e);
        }

        return result;
    }

    // Requests the promotions from the server unless a request is already running.
    public synchronized void loadAds()
    {
        // requestInFlight is cleared by the callback, or when the request cannot be sent, so
        // calls made before the response arrives do nothing.
        if (!requestInFlight)
        {
            try
            {
                requestInFlight = true;
                // The server is then set statically on PromoRequest, before send, so the choice
                // applies to PromoRequest as a whole.
                PromoRequest request = new PromoRequest(appContext, PromoApiMethod.getAll, this.userId, networkId, gameId);

                //set the server here.
                PromoRequest.setServer(this.server);

                PromoCallback callback = new PromoCallback(){
                    
                    @Override
                    public void onSuccess(JSONObject results) {
                        // cacheData, including its blocking image download, runs on whichever
                        // thread delivers this callback; requestInFlight is cleared only
                        // afterwards, so loads requested during the download are ignored.
                        data = results;
                        cacheData();
                        requestInFlight = false;
                    }
                                        
                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Handle failure
                        if (loggingEnabled)
                            Log.w("PromoUIManager", "failed to get response");

                        // A failed load lowers the ready flag but keeps any earlier data and
                        // bitmap.
                        prestitialReady = false;
                        requestInFlight = false;
                    }
                };

                request.send(callback);
            }
            catch(Exception ex)
            {
                Log.w("PromoUIManager", "Problem loading ads: " + ex.getMessage(), ex);
                // Cleared here so a later call can retry after building or sending throws.
                requestInFlight = false;
            }
        }
    }

    //Get the prestitial message. can be null...
    JSONObject getMessage()
    {
        JSONObject result = null;

        if (data != null)
        {
            // Accepts message as an array, taking its first element, or as a single object; e.g.
            // {"data":{"message":[{...},{...}]}} yields the first ad.
            final JSONObject dataWrapper = data.optJSONObject("data");

            if (dataWrapper != null)
            {
                final JSONArray messages = dataWrapper.optJSONArray("message");

                if (messages == null)
                {
                    result = dataWrapper.optJSONObject("message");
                }
                else
                {
                    result = messages.optJSONObject(0);
                }

            }
        }

        return result;
    }

    // Stores valid data in the preferences and downloads the prestitial image.
    synchronized void cacheData()
    {
        Bitmap prestitialBitmap = null;
        InputStream imageStream = null;

        if (isDataValid())
        {
            // commit writes synchronously; the ready flag is raised first and lowered below if the
            // image cannot be obtained.
            prefs.edit().putString("PROMO_JSON_DATA_" + gameId,data.toString()).commit();
            prestitialReady = true;

            final JSONObject messageJson = getMessage();

            if (messageJson != null)
            {
                final JSONObject assets = messageJson.optJSONObject("asset_url");
                String imageUrl = null;

                if (assets != null)
                {
                    // optString never returns null, so imageUrl is non-null whenever the asset
                    // object exists, and isDataValid has already required it to be non-empty.
                    imageUrl = assets.optString("value");
                }
                else
                {
                    prestitialReady = false;
                    prestitialBitmap = null;
                }

                if (imageUrl != null)
                {
                    try
                    {
                        URL imageRequest = new URL(ServiceHost.resolve(imageUrl));
                        imageStream = imageRequest.openStream();
                        // decodeStream returns null when the bytes are not an image, which counts
                        // as a failed load.
                        prestitialBitmap = BitmapFactory.decodeStream(imageStream);

                        if (prestitialBitmap == null)
                        {
                            bitmap = null;
                            prestitialReady = false;
                        }
                        else
                        {
                            bitmap = prestitialBitmap;
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("PromoUIManager", ex.getMessage(), ex);
                        prestitialReady = false;
                    }
                    finally
                    {
                        // try to close inputStream if it is open
                        if (imageStream != null)
                        {
                            try
                            {
                                imageStream.close();
                                imageStream = null;
                            }
                            catch (Exception ex)
                            {
                                //do nothing just get out
                            }
                        }
                    }
                }
            }
            else
            {
                if (loggingEnabled)
                {
                    Log.w("PromoUIManager", "Prestitial data is empty... tragic");
                }
                // isDataValid returns true when there is no message, so this branch handles
                // responses without an ad; that response was already written to the preferences
                // above.
                bitmap = null;
                data = null;
                prestitialReady = false;
            }

        }
        else
        {
            prestitialReady = false;
            // Overwrites the saved JSON with an empty string rather than removing the key; on the
            // next start the constructor fails to parse it and leaves data null.
            prefs.edit().putString("PROMO_JSON_DATA_" + gameId,"").commit();
            data = null;
            bitmap = null;

            if (loggingEnabled)
            {
                Log.w("PROMOREQUEST", "CACHE NOTHING");
            }
        }
    }

    /**
     * Null until an image has been downloaded, and again after reset or a failed load.
     */
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    private boolean isDataValid()
    {
        boolean result = true;

        final JSONObject messageJson = getMessage();
        if (messageJson != null)
        {
            String playUrl = messageJson.optString("launch_url");
            String installUrl = messageJson.optString("install_url");
            String trackId = messageJson.optString("track_id");
            String targetGameId = messageJson.optString("target_game_id");
            String hiRes = null;
            final JSONObject assets = messageJson.optJSONObject("asset_url");

            if (assets != null)
            {
                hiRes = assets.optString("value");
            }

            // A missing asset object leaves hiRes null, which TextUtils.isEmpty treats as empty.
            if (TextUtils.isEmpty(playUrl) || TextUtils.isEmpty(installUrl) || TextUtils.isEmpty(trackId) || TextUtils.isEmpty(targetGameId) || TextUtils.isEmpty(hiRes))
            {
                result = false;
            }
            else
            {
                try
                {
                    // Only when the two URLs differ does a handled launch URL invalidate the ad,
                    // e.g. identical launch and install URLs keep it valid.
                    if (!playUrl.equals(installUrl) && PromoRequest.isUrlHandled(appContext, playUrl))
                    {
                        result = false;

                        if (loggingEnabled)
                        {
                            Log.w("PromoUIManager", "play url is already playable - invalidate prestitial");
                        }
                    }
                }
                catch (Exception ex)
                {
                    // ignore; the prestitial stays valid
                }
            }
        }

        return result;
    }

    /**
     * Clears only the ready flag and bitmap; data and the saved JSON stay, so showPrestitial fails
     * until a later load caches again.
     */
    public void reset()
    {
        prestitialReady = false;
        bitmap = null;
    }

}
