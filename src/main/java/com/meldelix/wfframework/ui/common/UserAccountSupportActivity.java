/*
 * Activity whose root fragment is the user account support fragment from FragmentFactory;
 * everything else comes from BaseActivity.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.BaseActivity;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class UserAccountSupportActivity extends BaseActivity {

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createUserAccountSupportFragment();
    }
}
