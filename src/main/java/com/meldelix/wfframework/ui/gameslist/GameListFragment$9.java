/*
 * Callback whose success and error paths both run refreshState, which re-shows any pending dialog,
 * shows any stored error once, and then turns pull-to-refresh off.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$9 implements Callback {

    GameListFragment$9(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        refreshState();
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        refreshState();
    }

    private void refreshState() {
        if (this.fragment.pendingDialog != null)
        {
            // The pending dialog is dismissed first and then shown again, both by its ordinal in
            // GameListDialogType.
            this.fragment.dismissDialog(this.fragment.pendingDialog.ordinal());
            this.fragment.showDialog(this.fragment.pendingDialog.ordinal());
        }

        // Both title and message must be set; they are cleared after showing, so a later callback
        // does not show the same error again.
        if ((this.fragment.dialogMessage != null) && (this.fragment.dialogTitle != null))
        {
            this.fragment.showError(this.fragment.dialogTitle, this.fragment.dialogMessage);
            this.fragment.dialogTitle = null;
            this.fragment.dialogMessage = null;
            this.fragment.getListView().clearAdapterCache();
        }

        this.fragment.getListView().setPullEnabled(false);
    }

    private final GameListFragment fragment;
}
