/*
 * Hosts the fragment from FragmentFactory.createSearchUserFragment and turns its callbacks into an
 * activity result. A found user returns RESULT_OK with the user id as a long extra, and a
 * cancelled search returns RESULT_CANCELED with no data.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

/**
 * Activity hosting a SearchUserFragment
 *
 */
public class SearchUserActivity extends RootActivity implements SearchUserListener {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ensureRootFragment();
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        return FragmentFactory.getInstance().createSearchUserFragment();
    }

    /**
     * SearchUserListener callback
     */
    @Override
    public final void onUserFound(final SearchUserFragment fragment, final long userId) {
        final Intent intent = new Intent();
        // Callers read the id back from the result intent under this exact key.
        intent.putExtra("SearchUserID", userId);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * SearchUserListener callback
     */
    @Override
    public final void onSearchCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
