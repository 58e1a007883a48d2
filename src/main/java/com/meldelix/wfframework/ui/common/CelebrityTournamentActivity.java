/*
 * Hosts the celebrity tournament screen. Its single root fragment comes from the shared
 * FragmentFactory instance, so the factory decides the concrete fragment class.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

public class CelebrityTournamentActivity extends com.meldelix.wfframework.ui.base.BaseActivity {

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createCelebrityTournamentFragment();
    }
}
