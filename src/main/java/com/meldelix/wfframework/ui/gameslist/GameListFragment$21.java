/*
 * Adapts an app-model request for the fragment. On success it forwards null rather than the result
 * to the wrapped callback, and it ignores intermediate data.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;

import com.meldelix.wfframework.appmodel.AppModelCallback;
import com.meldelix.wfframework.appmodel.Callback;

final class GameListFragment$21 extends AppModelCallback {
    final GameListFragment fragment;

    GameListFragment$21(GameListFragment fragment, Context context, Callback listener) {
        super(context, listener);
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.AppModelCallback
    public final void onSuccess(Object result) {
        // The callback comes from the superclass constructor and is checked for null before use.
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
    }

    @Override // com.meldelix.wfframework.appmodel.AppModelCallback
    public final void onData(Object result) {
    }
}
