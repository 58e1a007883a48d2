/*
 * A web page fragment whose URL comes only from its arguments, read once in onCreate. Headers come
 * from buildHeaders, and page loads are not tracked.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;

import com.meldelix.wfframework.ui.base.BaseFragment;

import java.util.Map;

public class GenericWebViewFragment extends BaseFragment {
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or without the URL key, url stays null and getUrl returns null.
        if (getArguments() != null && getArguments().containsKey(WebViewArgument.URL.name())) {
            this.url = getArguments().getString(WebViewArgument.URL.name());
        }
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return buildHeaders();
    }

    @Override
    public void onPageLoaded(long timing) {}

}
