/*
 * Hosts the new-install user search and reports one of three outcomes to the caller before
 * finishing: a chosen user id with RESULT_OK, RESULT_CANCELED from onDone, or result code 1016
 * from clear.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity hosting the new install user search
 */
public class NewInstallUXSearchUserActivity extends RootActivity implements UserActionListener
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
        return FragmentFactory.getInstance().createNewInstallUXSearchUserFragment();
    }

    @Override
    public final void onDone()
    {
        setResult(RESULT_CANCELED);

        finish();
    }

    /** Callback when a user is selected */
    public final void onUserSelected(final long userId)
    {
        final Intent intent = new Intent();

        // Stored as a single long under this key, unlike the id array that LapsedUserActivity
        // returns.
        intent.putExtra("SearchUserID", userId);

        setResult(RESULT_OK, intent);

        finish();
    }

    public final void clear()
    {
        // No intent is attached, so the caller gets only the result code.
        setResult(1016);

        finish();
    }
}
