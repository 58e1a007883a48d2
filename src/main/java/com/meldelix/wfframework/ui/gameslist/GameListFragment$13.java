/*
 * Runs the same two steps whether the request succeeds or fails: first the fragment's no-network
 * retry handler, then the application's session start.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$13 implements Callback {
    final GameListFragment fragment;

    GameListFragment$13(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        this.fragment.onNoNetworkRetry();
        WFApplication.getInstance().onSessionStart();
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        // The error code and message are not read; failure is treated exactly like success.
        this.fragment.onNoNetworkRetry();
        WFApplication.getInstance().onSessionStart();
    }
}
