/*
 * Wraps a caller's callback so that a game model result goes first to the fragment's shared
 * gameCallback and then to the caller; errors reach both in the same order.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;

final class GameListFragment$11 implements Callback {
    final GameListFragment fragment;
    final Callback listener;

    GameListFragment$11(GameListFragment fragment, Callback callback) {
        this.fragment = fragment;
        this.listener = callback;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        // The cast means a non-null result of any other type throws ClassCastException before
        // either callback runs.
        GameModel game = (GameModel) result;
        this.fragment.gameCallback.onSuccess(game);
        this.listener.onSuccess(game);
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
        this.fragment.gameCallback.onError(code, error);
        this.listener.onError(code, error);
    }
}
