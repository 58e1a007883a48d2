/*
 * Builds the full-screen prestitial layout in its constructor from the ad message and bitmap that
 * the shared PromoUiManager already holds. A centered container gets an AspectRatioImageView wired
 * to LaunchClickListener when a bitmap is present, and a top-right close button, decoded from a
 * classpath image, is wired to CloseClickListener. Both listeners read the package-private ids and
 * tracking fields through their owner reference. The constructor ends by reporting a viewed event,
 * and buildEventJson shapes the payload for all three event actions.
 */
package com.meldelix.sdk.promotions.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.meldelix.sdk.promotions.PromoRequest;

/**
 * Simple PrestititalView displays a bitmap with a close button.
 * This is done via a custom View.
 */

public final class PrestitialView extends RelativeLayout
{
    private FrameLayout imageContainer;
    /**
     * Finished by the click listeners to dismiss the screen.
     */
    Activity activity;
    private Bitmap bitmap = null;
    /**
     * Taken from the message and sent with every tracking event.
     */
    String targetGameId;
    String trackId;
    long gameId;
    int networkId;
    String userId;
    int clientId;
    private String launchUrl;
    private String installUrl;
    private String assetUrl;

    public PrestitialView(Context context, String userId, int networkId, long gameId, int clientId, Activity activity)
    {
        super(context);
        this.userId = userId;
        this.networkId = networkId;
        this.gameId = gameId;
        this.activity = activity;
        this.clientId = clientId;
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // create images and add it to the next layout
        Context imageContainerContext = this.getContext();
        imageContainer = new FrameLayout(imageContainerContext);
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A non-zero subject turns the rule on, centering the container both ways.
        imageContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
        imageContainerParams.addRule(RelativeLayout.CENTER_VERTICAL,1);

        imageContainer.setLayoutParams(imageContainerParams);

        // default background to black
        setBackgroundColor(Color.BLACK);
        // getInstance returns the existing singleton when one exists, so these ids only matter if
        // no manager has been created yet.
        PromoUiManager manager = PromoUiManager.getInstance(getContext(), this.userId, networkId, this.gameId, this.clientId);
        JSONObject messageJson = manager.getMessage();
        if (messageJson != null)
        {
            // optString gives an empty string, not null, for a missing key.
            launchUrl = messageJson.optString("launch_url");
            installUrl = messageJson.optString("install_url");
            trackId = messageJson.optString("track_id");
            targetGameId = messageJson.optString("target_game_id");

            JSONObject assets = messageJson.optJSONObject("asset_url");
            if(assets !=null)
            {
                assetUrl = assets.optString("value");
            }
            boolean ok=false;
            try
            {
                // Null only when the message has no asset object; the bitmap itself was downloaded
                // earlier by PromoUiManager.cacheData.
                if (assetUrl != null)
                {
                    bitmap = manager.getBitmap();
                    ok=true;
                }
            }
            catch(Exception ex)
            {
                Log.e("PromoUIManager", ex.getMessage(),ex);
                ok=false;
            }

            Context imageContext = getContext();
            AspectRatioImageView image = new AspectRatioImageView(imageContext);

            // Without a bitmap no image or launch listener is added, leaving only the black
            // background and the close button.
            if(ok && bitmap != null){
                image.setImageBitmap(bitmap);

                long gameIdCopy = gameId;
                int networkIdCopy = networkId;
                String userIdCopy = userId;

                image.setOnClickListener(new LaunchClickListener(this, launchUrl, installUrl));
                imageContainer.addView(image);
            }
        }
        else
        {
            PromoUiManager manager2 = PromoUiManager.getInstance(getContext(), this.userId, networkId, this.gameId, this.clientId);
            if(manager2.isLoggingEnabled())
                Log.w("PromoUIManager", "Prestitial data is empty... tragic");
        }

        // Added before the close button so the button draws over the image.
        addView(imageContainer);

        Context closeButtonContext = getContext();
        LinearLayout closeButtonContainer = new LinearLayout(closeButtonContext);
        closeButtonContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams closeButtonContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
        closeButtonContainer.setLayoutParams(closeButtonContainerParams);

        Context closeButtonImageContext = getContext();
        ImageView closeButton = new ImageView(closeButtonImageContext);
        InputStream closeButtonResourceSteam = null;

        try
        {
            // Loaded from the classpath rather than Android resources; if the entry is not found
            // the stream is null, decodeStream returns null, and the button has no image.
            closeButtonResourceSteam = this.getClass().getClassLoader().getResourceAsStream("com/meldelix/sdk/promotions/ui/img/MPCloseButtonX3x.png");
            Bitmap closeButtonBitmap = BitmapFactory.decodeStream(closeButtonResourceSteam);
            closeButton.setImageBitmap(closeButtonBitmap);
        }
        finally
        {
            if (closeButtonResourceSteam != null)
            {
                try
                {
                    closeButtonResourceSteam.close();
                    closeButtonResourceSteam = null;
                }
                catch (Exception ex)
                {
                    //do nothing just get out
                }
            }
        }

        closeButtonContainer.addView(closeButton);
        // Padding values are raw pixels, not density-scaled.
        closeButtonContainer.setPadding(5, 5, 0, 0);
        final String launchUrlCopy = launchUrl;
        final String installUrlCopy = installUrl;

        closeButton.setOnClickListener(new CloseClickListener(this, launchUrlCopy, installUrlCopy));
        addView(closeButtonContainer);

        // Sent on every construction, even when no message was found; in that case targetGameId
        // and trackId are null and JSONObject.put drops those keys.
        final JSONObject data = buildEventJson(getContext(), targetGameId, trackId, "viewed");
        PromoRequest.trackWithRetries(getContext(), data, gameId, networkId, userId, clientId);

    }

    /**
     * Builds the payload for viewed, clicked and closed events; a JSONException is logged and the
     * partly filled object returned, so callers always get a non-null object.
     */
    public static JSONObject buildEventJson(Context contextIn, String targetGameIdIn, String trackIdIn, String actionIn)
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("zdid", PromoRequest.getDeviceId(contextIn));
            result.put("counter", "oss_ums_prestitial");
            result.put("action", actionIn);
            result.put("targetGameId", targetGameIdIn);
            result.put("trackId", trackIdIn);
        }
        catch (JSONException ex)
        {
            Log.e("PromoPrestitialView", "Problem forming json" + ex.getMessage(), ex);
        } 
        return result;
    }
}
