/*
 * Sends an NPS survey request by POSTing form-encoded fields to nps/nps_proxy.php over https on
 * the application's server host. It expects a JSON reply carrying a URL. The constructor gathers
 * every field once into params. These are the queued-move count, client and analytics ids, locale,
 * versions, the survey id, and a bundle id with the build variant appended. When a user is logged
 * in, it adds that user's last-active time and ids. getBody encodes that map at send time.
 * parseJsonObject passes the reply to parseUrl, which returns the decoded "url" value or null.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;
import android.os.Build;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.ParamUtils;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.request.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NpsProxyRequest extends ServiceRequest
{
    private static final String TAG = NpsProxyRequest.class.getSimpleName();

    private String moveCountKey = "moveCount";
    private String clientKey = "nativeClient";
    private String gameIdKey = "game_id";
    private String trackClientIdKey = "ZTrackClientId";
    private String localeKey = "locale";
    private String appVersionKey = "appVersion";
    private String surveyIdKey = "surveyId";
    private String lastLoggedInKey = "last_logged_in_ts";
    private String userFbIdKey = "user_fb_id";
    private String userGwfIdKey = "user_gwf_id";
    private String hasFacebookKey = "hasFacebook";
    private String osVersionKey = "osVersion";
    private String gameVersionKey = "gameVersion";
    private String bundleIdKey = "bundle_id";

    /**
     * Filled only in the constructor. Values are snapshots taken when the request is built, not
     * when it is sent.
     */
    Map<String, String> params = new HashMap<String, String>();

    public NpsProxyRequest(Context context, int surveyId, ResponseCallback<String> callback)
    {
        super(context, callback);

        // A null queue is counted as zero moves.
        List<Move> requestQueue = ServiceLocator.getRequestQueue().findAll();
        int moveCount = requestQueue != null ? requestQueue.size() : 0;

        this.params.put(moveCountKey, String.valueOf(moveCount));
        this.params.put(clientKey, "Android");
        this.params.put(gameIdKey, String.valueOf(com.meldelix.toybox.ServiceLocator.getAnalytics().getGameId()));
        this.params.put(trackClientIdKey, String.valueOf(com.meldelix.toybox.ServiceLocator.getAnalytics().getClientId()));
        this.params.put(localeKey, Locale.getDefault().toString());
        // appVersion and gameVersion both carry the same version name.
        this.params.put(appVersionKey, AppInfo.getVersionName(context));
        this.params.put(surveyIdKey, String.valueOf(surveyId));
        this.params.put(osVersionKey, Build.VERSION.RELEASE);
        this.params.put(gameVersionKey, AppInfo.getVersionName(context));

        String bundleIdentifier = com.meldelix.toybox.ServiceLocator.getReporter().getSoftwareCode();
        // The reporter's software code and the variant are concatenated without a separator.
        this.params.put(bundleIdKey, bundleIdentifier + WFApplication.getVariant(WFApplication.getInstance()));

        User loggedInUser = ServiceLocator.getMainModel().getCurrentUser();

        // With no logged-in user, the timestamp, Facebook and user-id fields are left out of the
        // body entirely.
        if (loggedInUser != null)
        {
            Date lastActiveTime = loggedInUser.getLastGameActiveDate();
            // A missing last-active date is replaced by the current time, so last_logged_in_ts
            // always holds epoch milliseconds.
            if (lastActiveTime == null)
            {
                lastActiveTime = new Date();
            }

            this.params.put(lastLoggedInKey, String.valueOf(lastActiveTime.getTime()));
            this.params.put(userFbIdKey, String.valueOf(loggedInUser.getFacebookId()));
            // hasFacebook is "1" only for a positive Facebook id, while user_fb_id is sent
            // whatever its value.
            this.params.put(hasFacebookKey, loggedInUser.getFacebookId() > 0 ? String.valueOf(1) : String.valueOf(0));
            this.params.put(userGwfIdKey, String.valueOf(loggedInUser.getUserId()));
        }
    }

    @Override
    protected final Object parseXml(String xml)
    {
        assert false : "XML not supported by service";
        return null;
    }

    @Override
    protected final Object parseHtml(String html)
    {
        return null;
    }

    @Override
    protected final Object parseJsonObject(JSONObject json) throws JSONException
    {
        return parseUrl(json);
    }

    @Override
    protected final RequestParams createParams()
    {
        return new RequestParams(this)
        {
            @Override
            public final String getMethod()
            {
                return "POST";
            }

            @Override
            public final String getUrl()
            {
                // Unlike the other requests, the host comes from the application instance rather
                // than the reporter's ServerUrl setting, and the https scheme is added here.
                String baseUrl = WFApplication.getInstance().getServerHost();

                String path = "nps/nps_proxy.php";
                return buildUrl(String.format("https://%s", baseUrl), path, null);
            }

            @Override
            public final ContentType getContentType()
            {
                return ContentType.FormEncoded;
            }

            @Override
            public final String getBody()
            {
                // The fields are encoded as UTF-8 name=value pairs. Because they come from a
                // HashMap, their order in the body is not fixed.
                return URLEncodedUtils.format(ParamUtils.toNameValuePairs(params), "UTF-8");
            }

            @Override
            public final ContentType getResponseType()
            {
                return ContentType.JSON;
            }
        };
    }

    /**
     * Returns null when the reply is null or has no "url" key. Otherwise the value is URL-decoded,
     * so "a%2Fb+c" becomes "a/b c". If UTF-8 decoding is reported unsupported, the exception is
     * swallowed and null is returned.
     */
    private static String parseUrl(JSONObject jsonObject) throws JSONException
    {
        String url = null;

        // verify the JSON contains a url
        if (jsonObject == null || !jsonObject.has("url"))
        {
            return url;
        }

        String encodedUrl = jsonObject.getString("url");

        // decode the url
        try
        {
            url = URLDecoder.decode(encodedUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException exception) {}

        return url;
    }
}
