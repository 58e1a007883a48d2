/*
 * Web fragment whose URL comes from WFApplication.getWebsiteUrl, called with the context from
 * getSafeContext. It sends no extra headers and ignores reported load times.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.BaseFragment;

import java.util.Map;

public class WebsiteFragment extends BaseFragment {
    @Override
    public final String getUrl() {
        return WFApplication.getWebsiteUrl(getSafeContext());
    }

    @Override
    public final Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public final void onPageLoaded(final long ms) {
    }
}
