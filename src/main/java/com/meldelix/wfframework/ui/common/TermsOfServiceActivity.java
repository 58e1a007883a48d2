/*
 * Hosts the terms of service fragment and ends with a result the caller can read. The result is
 * RESULT_OK when the fragment reports done and RESULT_CANCELED when it reports an error.
 */
package com.meldelix.wfframework.ui.common;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public class TermsOfServiceActivity extends RootActivity implements
        TermsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createTermsOfServiceFragment();
    }

    @Override
    public final void onDone() {
        // setResult comes before finish so that the result is delivered to the calling activity.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onError() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
