/*
 * Declares the callback for choosing a LeaderboardPeriod from an alert dialog, which concrete
 * LeaderboardFragment subclasses must supply.
 */
package com.meldelix.words_intl.ui.leaderboard;

import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;

public abstract interface LeaderboardSelectionListener extends AlertDialogListener
{
  public abstract void onPeriodSelected(WFAlertDialogFragment paramWFAlertDialogFragment, int paramInt, LeaderboardPeriod paramLeaderboardPeriod);
}
