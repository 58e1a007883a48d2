/*
 * Hosts the new-install matchmaking choice and turns each of its outcomes into a distinct activity
 * result before finishing.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity hosting the new install matchmaking choice
 */
public class NewInstallUXGWFActivity extends RootActivity implements GameListListener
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
        return FragmentFactory.getInstance().createNewInstallUXGWFFragment();
    }

    @Override
    public final void onDone()
    {
        // NewInstallUXGWFFragment routes the username choice here, so that choice returns 1014.
        setResult(1014);

        finish();
    }

    @Override
    public final void showEmpty()
    {
        // Reached from the random-match choice, which returns 1013.
        setResult(1013);

        finish();
    }

    @Override
    public final void hideEmpty()
    {
        // Reached from the close button. No result is set here, so the caller gets the default
        // RESULT_CANCELED unless a result was set earlier.
        finish();
    }
}
