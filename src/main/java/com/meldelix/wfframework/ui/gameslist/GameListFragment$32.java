/*
 * Receives the promo game list, caches it on the fragment and rebuilds the list; on error the
 * cache is cleared and the list is rebuilt without it. When the promo carries a positive hideAfter
 * value, the fragment's refreshTask is scheduled on a new Timer that many seconds later.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.os.Handler;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.model.GameList;

import java.util.Timer;
import java.util.TimerTask;

final class GameListFragment$32 implements Callback {
    GameListFragment$32(final GameListFragment it) {
        this.fragment = it;
    }

    @Override
    public final void onSuccess(Object result) {
        this.fragment.cachedPromo = (GameList)result;
        // -1 when no hide-after value is given
        long v = -1L;
        // hideAfter is read as whole seconds; for example "30" gives 30000 ms below. A non-numeric
        // value makes Long.parseLong throw NumberFormatException, and zero or a negative value
        // schedules nothing.
        if (this.fragment.cachedPromo.hideAfter != null) {
            v = Long.parseLong(this.fragment.cachedPromo.hideAfter);
        }
        if (v > 0L) {
            final Timer timer = new Timer("Hide After Timer");
            // The Handler is created on the thread running this callback and stored on the
            // fragment before the timer is scheduled, so it is in place before the timer can fire.
            this.fragment.handler = new Handler();
            timer.schedule(this.fragment.refreshTask, v * 1000L);
            // Ends the timer thread once the refresh task has had its turn.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                }
            }, v * 1000L);
        }
        this.fragment.getListView().setPullEnabled(false);
        this.fragment.rebuildList();
    }

    @Override
    public final void onError(final ErrorCode error, final String errorMessage) {
        this.fragment.cachedPromo = null;
        this.fragment.rebuildList();
    }

    private final GameListFragment fragment;
}
