/*
 * Weekly leaderboard screen that builds its root fragment with the last-week flag from the
 * launching intent, adds slide animations on entry and exit, and passes each dialog callback on to
 * the root fragment when that fragment implements the matching listener.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.os.Bundle;

import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;
import com.meldelix.words_intl.R;

public class WeeklyLeaderboardActivity extends BaseLeaderboardActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the entering slide once the base class has set up the layout and root fragment.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected final DialogHostFragment onDone() {
        // The flag is added first; the base class then merges the shared leaderboard extras into
        // the same bundle.
        DialogHostFragment fragment = new WeeklyLeaderboardFragment();
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("LoadLeaderboardLastWeek",
            getIntent().getBooleanExtra("LoadLeaderboardLastWeek", false));
        fragment.setArguments(extras);
        return fragment;
    }

    // Forwards dialog callbacks to the root fragment.
    @Override
    public final void onPeriodSelected(WFAlertDialogFragment dialog, int dialogId, LeaderboardPeriod period) {
        DialogHostFragment root = getRootFragment();
        // Selection and alert results are dropped when the dialog is null or the root lacks the
        // listener; the button callbacks below check only the root.
        if (dialog != null && root instanceof LeaderboardSelectionListener) {
            ((LeaderboardSelectionListener) root).onPeriodSelected(dialog, dialogId, period);
        }
    }

    @Override
    public final void onAlertResult(WFAlertDialogFragment dialog, int dialogId, boolean checked) {
        DialogHostFragment root = getRootFragment();
        if (dialog != null && root instanceof LeaderboardAlertListener) {
            ((LeaderboardAlertListener) root).onAlertResult(dialog, dialogId, checked);
        }
    }

    @Override
    public final void onNegativeClick(int dialogId) {
        DialogHostFragment root = getRootFragment();
        if (root != null && root instanceof AlertDialogListener) {
            ((AlertDialogListener) root).onNegativeClick(dialogId);
        }
    }

    @Override
    public final void onPositiveClick(int dialogId) {
        DialogHostFragment root = getRootFragment();
        if (root != null && root instanceof AlertDialogListener) {
            ((AlertDialogListener) root).onPositiveClick(dialogId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing slide replaces the default exit animation.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
