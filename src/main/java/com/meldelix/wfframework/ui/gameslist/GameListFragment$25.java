/*
 * On success, clears the fragment's initialized flag, records the current time under cacheKey in
 * the reporter and posts a cell rebuild to the list view. Errors are ignored.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$25 implements Callback {
    final GameListFragment fragment;
    final String cacheKey;

    GameListFragment$25(GameListFragment fragment, String str) {
        this.fragment = fragment;
        // The key under which the success time, in milliseconds since the epoch, is stored.
        this.cacheKey = str;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        this.fragment.initialized = false;
        ServiceLocator.getReporter().putLong(this.cacheKey, System.currentTimeMillis());
        this.fragment.gameListView.post(new GameListFragment$25$1(this));
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
    }
}
