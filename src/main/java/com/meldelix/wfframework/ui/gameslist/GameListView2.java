package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * The game list's host. Names do not describe the screen each one opens: GameListActivity and
 * MainActivity map them to settings, store, leaderboards, help, URLs and the new-install screens.
 */
public interface GameListView2 extends DialogRegistrar
{
    void attachFragmentWithCallback(GameListFragment fragment, LifecycleCallback callback);
    void setFragmentState(GameListFragment fragment, boolean isAttached);

    void showTitle(String header);

    void showGameList();
    void hideGameList();

    void showFooter();
    void hideFooter();

    void showNoNetwork();

    void showEmptyState();

    void showLoading2();

    void hideProgress2();

    void openSuggestedFriends();
    void openInviteFriends();

    void showRefreshButton();
    void hideRefreshButton();

    void showTosPrompt();
    void hideTosPrompt();

    /**
     * scrollToTop also moves the list back to its first row while progress is shown.
     */
    void showProgress(boolean scrollToTop);
    void setRefreshing(boolean refreshing);

    void showMessage(String message);
    void showToast(String message);
}
