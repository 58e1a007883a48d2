/*
 * Reloads the NewFeatureManager singleton once a request succeeds, without reading the result
 * value. Failures are ignored.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.NewFeatureManager;

final class GameListFragment$23 implements Callback {
    final GameListFragment fragment;

    GameListFragment$23(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onSuccess(Object result) {
        NewFeatureManager.getInstance().load();
    }

    /**
     * No retry and no message on error.
     */
    @Override // com.meldelix.wfframework.appmodel.Callback
    public final void onError(ErrorCode code, String error) {
    }
}
