package com.meldelix.wfframework.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.network.requests.ServiceRequest;
import com.meldelix.wfframework.ui.general.GWFWebView;
import com.meldelix.wfframework.ui.general.WebContentProvider;
import com.meldelix.wfframework.ui.general.WebViewListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for fragments that show a web view.
 */
public abstract class BaseFragment extends DialogHostFragment implements WebContentProvider, WebViewListener {
    
    /**
     * Stores the web view widget.
     */
    private GWFWebView webView;
    
	/**
     * Gets the resource identifier of the layout to inflate
     * inside the onCreateView handler.
     * @return resource identifier for the layout to inflate
     */
    protected int getLayoutResId() {
        return LayoutIds.web_view_fragment;
    }
	
	/**
	 * {@inheritDoc}
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Layouts from getLayoutResId must contain a view with this id. Without one, the host
        // screen is asked to close.
        webView = (GWFWebView) view.findViewById(ViewIds.web_view);
        if (webView == null) {
        	// The host is null before attach and after detach, hence the null check.
        	ActivityCallback callbacks = (ActivityCallback) super.getHost();
        	if (callbacks != null) {
        		callbacks.closeScreen();
        	}
        } else {
            webView.setDataProvider(this);
            webView.setListener(this);
        }
        return view;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onResume() {
        super.onResume();
        
        // reload the web view
        webView.loadContent();
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected final void onRefreshData() {
        super.onRefreshData();
        
        // reload the web view
        webView.loadContent();
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    public final boolean handleBackPress() {
    	boolean isHandled = false;
    	if (webView != null) {
    		// The web view's own history is used first. Only when it cannot go back does the press
    		// reach the default handling.
    		isHandled = webView.goBack();
    	}
        return isHandled || super.handleBackPress();
    }
    
    /**
     * Returns the host as an <code>ActivityCallback</code> object.
     * @return <code>ActivityCallback</code> object
     */
    public final ActivityCallback getHostCallbacks() {
    	// Returns null while the fragment is not attached.
    	return (ActivityCallback) super.getHost();
    }
    
	/**
     * {@inheritDoc}
     */
	@Override
	public void onCloseRequested(GWFWebView webView) {
		ActivityCallback callbacks = (ActivityCallback) super.getHost();
		if (callbacks != null) {
    		callbacks.closeScreen();
    	}
	}
	
	/**
     * Builds and returns a map of the header fields
     * to send with the request.
     * @return map of header fields
     */
    protected static Map<String, String> buildHeaders() {
        // Each header is added only when its value is known, except gwf_cookie, which is put even
        // when the cookie is null.
        Map<String, String> headers = new HashMap<String, String>();

        // add the auth header
        if (ServiceLocator.getMainModel().getCurrentUser().getSignature() != null) {
        	headers.put("Authorization", ServiceLocator.getMainModel().getCurrentUser().getSignature());
        }

        // add the access token
        String token = com.meldelix.toybox.ServiceLocator.getNetworking().getAccessToken();
        if (token != null) {
            headers.put("X-Access-Token", token);
        }

        // Add the session token
        String sessionId = ServiceRequest.getCookie();
        // Example: "_CWFServer_session=abc123; path=/" yields "abc123". A cookie in any other form
        // is sent unchanged.
        if (sessionId != null && sessionId.startsWith("_CWFServer_session=")) {
            // keep only the session id
            sessionId = sessionId.substring("_CWFServer_session=".length()).split(";")[0];
        }

        headers.put("gwf_cookie", sessionId);

        // add the user id
        headers.put("gwf_id", String.valueOf(ServiceLocator.getMainModel().getCurrentUser().getUserId()));

        // Add the product name
        headers.put("X-Product", com.meldelix.toybox.ServiceLocator.getReporter().getSoftwareCode() + "Android");

        // Add the clientId and gameId
        headers.put("ztrack_client_id", String.valueOf(com.meldelix.toybox.ServiceLocator.getAnalytics().getClientId()));
        headers.put("ztrack_game_id", String.valueOf(com.meldelix.toybox.ServiceLocator.getAnalytics().getGameId()));
        
        return headers;
    }
}
