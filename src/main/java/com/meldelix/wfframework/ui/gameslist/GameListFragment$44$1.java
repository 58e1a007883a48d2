/*
 * Handles the active-game fetch that follows a successful account merge. Either outcome closes the
 * merging dialog; success then shows the merge-success dialog.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$44$1 implements Callback {
    GameListFragment$44$1(final GameListFragment$44 it) {
        this.parent = it;
    }

    @Override
    public final void onSuccess(Object result) {
        this.parent.fragment.dismissDialog(GameListDialogType.Merging.ordinal());
        this.parent.fragment.showDialog(GameListDialogType.MergeSuccess.ordinal());
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.parent.fragment.dismissDialog(GameListDialogType.Merging.ordinal());
        // A merge timeout shows the merge-failure dialog without calling logoutWithDialog, while
        // any other error logs out through logoutWithDialog with the merge error title and
        // errorMessage.
        if (error == ErrorCode.MergingAccountsTimedOut) {
            this.parent.fragment.showDialog(GameListDialogType.MergeFailure.ordinal());
        }
        else {
            this.parent.fragment.logoutWithDialog(GameListDialogType.Progress, this.parent.fragment.getStringResource(StringIds.mergeErrorTitle), errorMessage);
        }
    }

    private final GameListFragment$44 parent;
}
