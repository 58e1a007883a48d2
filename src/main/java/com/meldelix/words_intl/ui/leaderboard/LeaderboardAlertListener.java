/*
 * Declares a callback that takes an alert dialog fragment, an int and a boolean, extending the
 * framework's alert dialog listener.
 */
package com.meldelix.words_intl.ui.leaderboard;

import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.dialog.WFAlertDialogFragment;

public abstract interface LeaderboardAlertListener extends AlertDialogListener
{
  public abstract void onAlertResult(WFAlertDialogFragment paramWFAlertDialogFragment, int paramInt, boolean paramBoolean);
}
