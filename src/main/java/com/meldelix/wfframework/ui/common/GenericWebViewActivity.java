/*
 * Hosts a GenericWebViewFragment and hands it the launching intent's extras as arguments. The
 * intent must therefore carry the URL extra.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class GenericWebViewActivity extends com.meldelix.wfframework.ui.base.BaseActivity {

    @Override
    protected DialogHostFragment createRootFragment() {
        GenericWebViewFragment f = new GenericWebViewFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }
}
