/*
 * Web fragment that loads the account support URL supplied by the application. It sends no extra
 * headers and ignores the load time passed to onPageLoaded.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.BaseFragment;

import java.util.Map;

public class UserAccountSupportFragment extends BaseFragment {

    @Override
    public final String getUrl() {
        return WFApplication.getInstance().getAccountSupportUrl();
    }
    
    public final Map<String, String> getHeaders() {
        return null;
    }

    public final void onPageLoaded(final long ms) {
    }
}
