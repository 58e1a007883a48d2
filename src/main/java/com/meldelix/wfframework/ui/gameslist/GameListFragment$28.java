/*
 * Callback that restarts the fragment's list refresh with the flag fixed at true, whatever the
 * outcome: success and error both call startRefresh, and the result, error code and message are
 * ignored.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$28 implements Callback {

    GameListFragment$28(final GameListFragment it) {
        this.fragment = it;
        this.refresh = true;
    }

    @Override
    public final void onSuccess(Object result) {
        this.fragment.startRefresh(this.refresh);
    }

    @Override
    public final void onError(ErrorCode error, String errorMessage) {
        this.fragment.startRefresh(this.refresh);
    }

    private final GameListFragment fragment;
    private final boolean refresh;
}
