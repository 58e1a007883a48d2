/*
 * Hosts the lapsed-user prompt fragment and turns its two outcomes into an activity result. onDone
 * finishes with RESULT_CANCELED and no data, while selectGames finishes with RESULT_OK and the
 * chosen user ids. LapsedUserFragment reaches both methods by casting its host to
 * GameSelectionListener.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity hosting the lapsed user prompt
 */
public class LapsedUserActivity extends RootActivity implements GameSelectionListener
{

    /** Initialize this activity */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        ensureRootFragment();
    }

    @Override
    protected DialogHostFragment createRootFragment()
    {
        return FragmentFactory.getInstance().createLapsedUserFragment();
    }

    @Override
    public final void onDone()
    {
        setResult(RESULT_CANCELED);

        finish();
    }

    /** Callback when game selection ends */
    public final void selectGames(final long [] userIds)
    {
        final Intent intent = new Intent();

        // The caller reads the ids back as a long array under this key, and a slot may hold 0
        // where the fragment met a null user.
        intent.putExtra("SelectedUserIds", userIds);

        setResult(RESULT_OK, intent);

        finish();
    }

}
