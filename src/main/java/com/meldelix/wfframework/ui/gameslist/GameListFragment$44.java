/*
 * First step of an account merge: success swaps the progress dialog for the merging dialog and
 * fetches the active game, handing the result to GameListFragment$44$1; failure logs out with the
 * merge error title and errorMessage.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$44 implements Callback {
    GameListFragment$44(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        this.fragment.dismissDialog(GameListDialogType.Progress.ordinal());
        this.fragment.showDialog(GameListDialogType.Merging.ordinal());
        com.meldelix.wfframework.ServiceLocator.getMainModel().fetchActiveGame(new GameListFragment$44$1(this));
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.logoutWithDialog(GameListDialogType.Progress, this.fragment.getStringResource(StringIds.mergeErrorTitle), errorMessage);
    }

    /**
     * Package-private so the nested callback can reach the fragment through its parent.
     */
    final GameListFragment fragment;
}
