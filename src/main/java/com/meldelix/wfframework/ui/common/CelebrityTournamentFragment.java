/*
 * Shows the celebrity tournament web page with headers from buildHeaders. It records a flow event
 * each time it starts and reports the page load time measured from that start. A close image in
 * the base view is made visible and closes the screen through the host callbacks.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.base.BaseFragment;

import java.util.Map;

public class CelebrityTournamentFragment extends BaseFragment {

    private long startTime = 0l;

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getAnalytics().countEvent("flows", "ct", null, null, null, "1", null);
        // onPageLoaded subtracts this value. Until onStart runs it stays 0, so the whole time
        // value would be measured.
        startTime = System.currentTimeMillis();
    }

    @Override
    public final String getUrl() {
        // The URL comes from the application for the current context, and the builder yields the
        // same text unchanged.
        return new StringBuilder(WFApplication.getCelebTournamentUrl(getSafeContext())).toString();
    }

    @Override
    public final Map<String, String> getHeaders() {
        return buildHeaders();
    }

    @Override
    public final void onPageLoaded(long time) {
        // Whole seconds by integer division, so a difference of 5800 is sent as "5".
        ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "load_ct_page", "time_to_respond", null,
                null, String.valueOf((time - startTime) / 1000), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // root comes from the base class, so its layout must contain close_image; the cast and the
        // calls below assume it exists.
        ImageView closeButton = (ImageView) root.findViewById(ViewIds.close_image);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CelebrityTournamentFragment.this.getHostCallbacks().closeScreen();
            }
        });
        return root;
    }
}
