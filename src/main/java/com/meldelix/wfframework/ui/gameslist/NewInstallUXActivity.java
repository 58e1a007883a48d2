/*
 * Reuses LapsedUserActivity's result handling but supplies the new-install fragment as its root.
 * LapsedUserFragment checks for exactly this class when it logs its new-install display event.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;

/**
 * Activity hosting the new install prompt
 */
public class NewInstallUXActivity extends LapsedUserActivity
{

    /** Initialize this activity */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment()
    {
        return FragmentFactory.getInstance().createNewInstallUXFragment();
    }

}
