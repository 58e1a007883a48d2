/*
 * Fetches an HTML view from the webviews resource and packs it into a GameList, together with
 * layout and click data read from X-* response headers. The query string identifies the build
 * through bundle_name, formed from the software code plus the application variant, and through
 * client_version; an optional suffix is passed to buildUrl. onResponseReceived stores the header
 * values in fields, and parseHtml reads those fields, so the headers must be captured before the
 * HTML is parsed. An absent header leaves its field at null, or 0 for the ints.
 */
package com.meldelix.wfframework.network.requests;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.ContentType;
import com.meldelix.toybox.utils.RequestParams;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.GameList;
import com.meldelix.wfframework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public final class WFWebViewRemoteServiceCommand extends ServiceRequest {

	/**
	 * Filled only by onResponseReceived and never cleared, so a reused instance keeps earlier
	 * values wherever a later response lacks the header.
	 */
	String clickBox1;
	String clickBox2;
	String clickUrl1;
	String clickUrl2;
	String title;
	int height;
	int width;
	int location;
	String url;
	String hideAfter;
	String jump;

	/**
	 * Stays null for a null or empty constructor argument, so buildUrl receives null rather than
	 * "".
	 */
	String suffix = null;

    public WFWebViewRemoteServiceCommand(final Context context, final ResponseCallback<GameList> callback, String suffix) {
        super(context, callback);
        if (suffix != null && !(suffix.equals(""))) {
            this.suffix = suffix;
        }
    }

    @Override
    protected final RequestParams createParams() {
        return new RequestParams(this) {
            // nothing for the body.
            @Override public final ContentType getContentType() { return ContentType.None; }
            @Override public final String getBody() { return null; }
            @Override public final ContentType getResponseType() { return ContentType.HTML; }

            // put the params in the URL.
            @Override public final String getMethod() { return "GET"; }
            @Override public final String getUrl() {
                Map<String, String> params = new HashMap<String,String>();
                    
                // Plain concatenation with no separator: software code "abc" and variant "x" give
                // "abcx".
                String bundleName = ServiceLocator.getReporter().getSoftwareCode() + WFApplication.getVariant(WFApplication.getInstance());
                params.put("bundle_name", bundleName);

                // Concatenating with "" converts the version value to a String, and a null
                // reference becomes "null".
                String clientVersion = "" + ServiceLocator.getReporter().getVersionName();
                params.put("client_version", clientVersion);

                String serverUrl = ServiceLocator.getReporter().getString("ServerUrl", "http://localhost");
                return buildUrl(serverUrl, "webviews", params, suffix);
            }
        };
    }

    @Override
    protected final Object parseJsonObject(JSONObject object) {
        return null;
    }

    @Override
    protected final Object parseHtml(String html) {
        // Arguments must follow GameList's constructor order; every value except html comes from
        // the headers stored earlier.
        return new GameList(html, title, height, width, location, url, clickBox1, clickBox2, clickUrl1, clickUrl2, hideAfter, jump);
    }

    @Override
    protected final Object parseXml(String xml) {
        return null;
    }

    @Override
    protected final void onResponseReceived(HttpResponse response) {
        // Base handling runs first, then each header is read; getFirstHeader takes only the first
        // of any repeated header.
        super.onResponseReceived(response);

        Header titleHeader = response.getFirstHeader("X-Title");
        if (titleHeader != null)
            title = titleHeader.getValue();

        Header heightHeader = response.getFirstHeader("X-Height");
        // Integer.valueOf throws NumberFormatException for a non-numeric value such as "auto", and
        // nothing here catches it; the same applies to X-Width and X-Location.
        if (heightHeader != null)
            height = Integer.valueOf(heightHeader.getValue());

        Header widthHeader = response.getFirstHeader("X-Width");
        if (widthHeader != null)
            width = Integer.valueOf(widthHeader.getValue());
        
        Header locationHeader = response.getFirstHeader("X-Location");
        if (locationHeader != null)
            location = Integer.valueOf(locationHeader.getValue());
        
		Header urlHeader = response.getFirstHeader("X-Url");
		// Kept as the raw header string, without checking that it is a URL.
		if (urlHeader != null)
			url = urlHeader.getValue();
        
        Header clickBox1Header = response.getFirstHeader("X-Click-Box-1");
        if(clickBox1Header != null)
        	clickBox1 = clickBox1Header.getValue();
        
        Header clickBox2Header = response.getFirstHeader("X-Click-Box-2");
        if(clickBox2Header != null)
        	clickBox2 = clickBox2Header.getValue();
        
        Header clickUrl1Header = response.getFirstHeader("X-Click-Url-1");
        if(clickUrl1Header != null)
        	clickUrl1 = clickUrl1Header.getValue();
        
        Header clickUrl2Header = response.getFirstHeader("X-Click-Url-2");
        if(clickUrl2Header != null)
        	clickUrl2 = clickUrl2Header.getValue();
        
        Header hideAfterHeader = response.getFirstHeader("X-Hide-After");
        // X-Hide-After and X-Jump are stored as raw strings, and any interpretation is left to
        // GameList.
        if(hideAfterHeader != null)
        	hideAfter = hideAfterHeader.getValue();
        
        Header jumpHeader = response.getFirstHeader("X-Jump");
        if(jumpHeader != null)
        	jump = jumpHeader.getValue();
    }
}
