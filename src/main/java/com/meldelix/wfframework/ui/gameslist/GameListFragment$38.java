/*
 * Callback for a nudge request: success reloads the fragment's data, while failure only logs
 * errorMessage with Log.e, using "Error during nudge" as the tag.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.util.Log;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$38 implements Callback {
    GameListFragment$38(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        this.fragment.reloadData();
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        Log.e("Error during nudge", errorMessage);
    }

    private final GameListFragment fragment;
}
