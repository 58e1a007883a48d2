/*
 * Callback that shows the empty-state view through the fragment's listener when its request
 * succeeds; errors are ignored, so a failed request leaves the list as it was.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;

final class GameListFragment$8 implements Callback {
    GameListFragment$8(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        GameListView2 listener = this.fragment.getListener();
        listener.showEmptyState();
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
    }

    private final GameListFragment fragment;
}
