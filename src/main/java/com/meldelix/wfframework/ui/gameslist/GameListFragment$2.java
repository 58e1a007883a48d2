/*
 * Receives the users returned by a merge lookup, closes the progress dialog, and either asks the
 * user to confirm the merge or reports failure. The confirm text is built from the first two
 * users' email and name. Errors close the progress dialog and log out with the merge error text.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;

import java.util.List;

final class GameListFragment$2 implements Callback {
    final GameListFragment fragment;

    GameListFragment$2(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        List<User> userList = (List) result;
        this.fragment.dismissDialog(GameListDialogType.Progress.ordinal());
        // Two entries are needed because indexes 0 and 1 are read below; any extra users are
        // ignored.
        if (userList.size() < 2) {
            this.fragment.showDialog(GameListDialogType.MergeFailure.ordinal());
            return;
        }
        this.fragment.mergeConfirmMessage = String.format(this.fragment.getStringResource(StringIds.mergeConfirm), userList.get(0).getEmail(), userList.get(0).getName(), userList.get(1).getEmail(), userList.get(1).getName());
        this.fragment.showDialog(GameListDialogType.MergeConfirm.ordinal());
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        this.fragment.dismissDialog(GameListDialogType.Progress.ordinal());
        this.fragment.logoutWithDialog(GameListDialogType.Progress, this.fragment.getStringResource(StringIds.mergeError), error);
    }
}
