/*
 * Callback for a Twitter step that closes the progress dialog whatever the outcome. Success shows
 * the Twitter-success dialog; failure shows errorMessage under the Twitter error title.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.User;

final class GameListFragment$6 implements Callback {
    GameListFragment$6(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        // The progress dialog is dismissed before the success dialog opens, so the two are not
        // requested together.
        this.fragment.dismissDialog(GameListDialogType.Progress.ordinal());
        this.fragment.showDialog(GameListDialogType.TwitterSuccess.ordinal());
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.dismissDialog(GameListDialogType.Progress.ordinal());
        // An unauthorized response clears the stored Twitter authentication before the error
        // shows; other errors keep it.
        if (error == ErrorCode.UnauthorizedTwitterAccess)
        {
            User.clearTwitterAuthentication();
        }
        this.fragment.showError(this.fragment.getStringResource(StringIds.twitterErrorTitle), errorMessage);
    }

    private final GameListFragment fragment;
}
