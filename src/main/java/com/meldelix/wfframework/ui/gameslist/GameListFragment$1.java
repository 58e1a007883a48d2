/*
 * Counts, on a background thread, how many of the signed-in user's friends from the networking
 * service have a matching game user in the config store, and how many of those are flagged as
 * Facebook-new. The two counts go into the owning fragment's cachedNormalCount and
 * cachedSpecialCount fields. Once the counts are stored, onResult rebuilds the list cells with the
 * false flag.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.UserInfo;
import com.meldelix.wfframework.appmodel.BackgroundTask;
import com.meldelix.wfframework.model.User;

final class GameListFragment$1 extends BackgroundTask {
    final GameListFragment fragment;

    GameListFragment$1(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.meldelix.wfframework.appmodel.BackgroundTask
    protected final void onResult(Object result) {
        this.fragment.getListView().rebuildCells(false);
    }

    @Override // com.meldelix.wfframework.appmodel.BackgroundTask
    protected final Object doInBackground() {
        int normalCount;
        UserInfo userInfo = ServiceLocator.getNetworking().getUser();
        int newInstallCount = 0;
        // With no signed-in user both counts are written as zero, so stale cached values are
        // overwritten.
        if (userInfo != null) {
            normalCount = 0;
            for (FacebookFriend friend : userInfo.getFriends()) {
                User gameUser = com.meldelix.wfframework.ServiceLocator.getConfigStore().findUser(friend.getId());
                if (gameUser != null) {
                    normalCount++;
                    if (gameUser.isFacebookNew()) {
                        newInstallCount++;
                    }
                }
            }
        } else {
            normalCount = 0;
        }
        // The fields are written from the background thread, and the task returns null because the
        // counts travel through the fragment.
        this.fragment.cachedNormalCount = normalCount;
        this.fragment.cachedSpecialCount = newInstallCount;
        return null;
    }
}
