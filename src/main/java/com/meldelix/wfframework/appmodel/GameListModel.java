/*
 * Answers game ownership questions from per-key counts held in the config store, where a missing
 * entry counts as zero. requestSync asks the data store to apply an inventory version for a key
 * and forwards the boolean result to the caller. A true result also triggers a turn request on the
 * current thread.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import android.content.Context;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.NamedCount;
import com.meldelix.wfframework.request.ThreadMode;

import java.util.List;

public class GameListModel extends BaseManager implements GameStore {

    @Override
    final public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isReady() {
        String gameKey = WFApplication.getNoAdsProductId(getContext());
        // Ready only when the user holds at least one no-ads product.
        return gameKey != null && getCount(gameKey) > 0;
    }

    @Override
    final public boolean hasGame(String gameKey) {
        return getCount(gameKey) > 0;
    }

    @Override
    final public int getCount(String key) {
        // A key with no stored entry counts as zero, so hasGame and isReady are false for it.
        NamedCount namedCount = ServiceLocator.getConfigStore().getOpponent(key);
        if (namedCount != null) {
            return namedCount.getCount();
        } else {
            return 0;
        }
    }

    @Override
    final public void requestSync(String key, long version, Callback<Boolean> callback) {
        // A null key or a zero version is answered with false at once and no request is made. The
        // callback must be non-null here.
        if (key == null || version == 0) {
            callback.onSuccess(false);
            return;
        }
        AppModelCallback<Boolean, Boolean> syncCallback = new AppModelCallback<Boolean, Boolean>(getContext(), callback) {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
            }

            @Override
            public void onData(Boolean result) {
                // if a new game object is discovered, request a turn
                if (result) {
                    requestTurn(null, ThreadMode.CurrentThread);
                }
            }
        };

        ServiceLocator.getDataStore().useInventory(getContext(), key, version, syncCallback, ThreadMode.BackgroundThreadCallbackToUI);
    }

    @Override
    final public List<NamedCount> getGames() {
        return ServiceLocator.getConfigStore().getAllOpponents();
    }
}
