/*
 * Base activity for leaderboard screens: a subclass supplies the root fragment through onDone, and
 * createRootFragment copies the launching intent's leaderboard extras into that fragment's
 * arguments. onCreate sets the layout before ensuring the root fragment exists.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;

public abstract class BaseLeaderboardActivity extends RootActivity implements LeaderboardSelectionListener,
    LeaderboardAlertListener {
    /**
     * Hook for subclasses; createRootFragment calls getArguments on its result, so an override
     * must return a fragment.
     */
    protected DialogHostFragment onDone() {
        return null;
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        DialogHostFragment fragment = onDone();
        // Existing arguments are extended rather than replaced, so entries the subclass stored
        // survive unless they use the same keys.
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        // Absent string extras are stored as null, absent booleans as false and an absent game id
        // as -1; LastLoadConfigName is not copied.
        extras.putString(LeaderboardExtra.MissionGroupName.name(),
            getIntent().getStringExtra(LeaderboardExtra.MissionGroupName.name()));
        extras.putString(LeaderboardExtra.LeaderboardName.name(),
            getIntent().getStringExtra(LeaderboardExtra.LeaderboardName.name()));
        extras.putString(LeaderboardExtra.HeaderTitle.name(),
            getIntent().getStringExtra(LeaderboardExtra.HeaderTitle.name()));
        extras.putBoolean(LeaderboardExtra.isOverallLeaderboard.name(),
            getIntent().getBooleanExtra(LeaderboardExtra.isOverallLeaderboard.name(), false));
        extras.putBoolean(LeaderboardExtra.LaunchedFromGameDetails.name(),
            getIntent().getBooleanExtra(LeaderboardExtra.LaunchedFromGameDetails.name(), false));
        extras.putLong(LeaderboardExtra.BubbleUpGameId.name(),
            getIntent().getLongExtra(LeaderboardExtra.BubbleUpGameId.name(), -1));
        extras.putString(LeaderboardExtra.ThemeName.name(),
            getIntent().getStringExtra(LeaderboardExtra.ThemeName.name()));
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ensureRootFragment();
    }

    /**
     * Starts the activity the registry reports as the game activity, without finishing this one.
     */
    public final void openLauncherActivity() {
        Intent intent = new Intent(this, ActivityRegistry.getInstance().getGameActivity());
        this.startActivity(intent);
    }
}
