/*
 * Activity whose root fragment is the Twitter fragment from the shared FragmentFactory; all other
 * behaviour comes from BaseActivity.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.BaseActivity;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class TwitterActivity extends BaseActivity {

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createTwitterFragment();
    }
}
