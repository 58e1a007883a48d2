package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.ui.base.DialogHostFragment;

/**
 * Loads the NPS Web View fragment, same as a Generic Web View
 */
public class NPSWebViewActivity extends GenericWebViewActivity {

    @Override
    protected final DialogHostFragment createRootFragment() {
        NPSWebViewFragment f = new NPSWebViewFragment();
        // Same as the generic activity: intent extras, including the URL, become the fragment
        // arguments.
        f.setArguments(getIntent().getExtras());
        return f;
    }
}
