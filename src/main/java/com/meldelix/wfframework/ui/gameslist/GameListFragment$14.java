/*
 * On success, starts a new thread that posts a rebuild of the game list cells to the UI thread.
 * Errors are ignored and leave the list as it is.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$14 implements Callback {
    final GameListFragment fragment;

    GameListFragment$14(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        new GameListFragment$14$1(this).start();
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
    }
}
