/*
 * Web fragment that loads the tweeter page and reports whether it authenticated. The URL is built
 * from the reporter's stored ServerUrl and GameType, and the headers come from the base class.
 * When the page asks to close, the activity result is RESULT_OK only if the current URL's query
 * contains authenticated=true; otherwise it is RESULT_CANCELED.
 */
package com.meldelix.wfframework.ui.common;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ui.base.BaseFragment;
import com.meldelix.wfframework.ui.general.GWFWebView;

import java.net.URI;
import java.util.Map;

public class TwitterFragment extends BaseFragment {

    public final void onPageLoaded(long ms) {

    }

    public final String getUrl() {
        return ServiceLocator.getReporter().getString("ServerUrl", "http://localhost")
                + "/tweeter?game_type="
                + ServiceLocator.getReporter().getString("GameType", null);
    }

    public final Map<String, String> getHeaders() {
        return this.buildHeaders();
    }
    
    @Override
    public final void onCloseRequested(GWFWebView view) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // RESULT_CANCELED is the default, and only a matching query pair below raises it to
            // RESULT_OK. With no activity, no result is set, but the base close handling still
            // runs.
            activity.setResult(Activity.RESULT_CANCELED);
            final String currentUrl = view.getCurrentUrl();
            URI uri = null;
            if (currentUrl != null) {
                try {
                    // A current URL that URI.create rejects counts the same as no URL, and the
                    // result stays cancelled.
                    uri = URI.create(currentUrl);
                } catch (IllegalArgumentException e) {
                    uri = null;
                }
            }
            if (uri != null) {
                final String query = uri.getQuery();
                if (query != null) {
                    final String[] arguments = query.split("&");
                    for (final String s : arguments) {
                        final String[] arr = s.split("=");
                        // Each pair is split on "=", and a pair with no "=" is skipped. For
                        // example, "a=1&authenticated=true" sets RESULT_OK, and so does
                        // "authenticated=true=x", because only the first two pieces are compared.
                        if (arr.length > 1 && "authenticated".equals(arr[0]) && "true".equals(arr[1])) {
                            activity.setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        }
        super.onCloseRequested(view);
    }
}
