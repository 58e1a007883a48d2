/*
 * Hosts the game list as the root activity: it creates the list fragment from launch arguments and
 * turns the fragment's GameListView2 callbacks into activity launches, browser intents, a login
 * redirect or finishing. Most of these share the navigating flag, which lets only the first call
 * through until onResume clears it, so rapid repeated callbacks start one screen. Results come
 * back through onActivityResult, which routes each request code to the root GameListFragment,
 * sometimes chaining to a further activity.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.FragmentFactory;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.GameSource;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.base.RootActivity;
import com.meldelix.wfframework.ui.login.DeauthorizedReason;

public class GameListActivity extends RootActivity implements GameListView2 {
    private static final String TAG = GameListActivity.class.getName();
    /**
     * Set once by onSessionInvalid, so the fragment's user refresh happens at most once per
     * activity instance.
     */
    private boolean initialized = false;
    /**
     * True from the moment a guarded method starts navigation until the next onResume;
     * hideGameList, showFooter, showGameList and attachFragmentWithCallback do not check it.
     */
    private boolean navigating = false;

    @Override
    public final void hideGameList() {
        // Request code 1011 returns to onActivityResult, which marks a new-install pending state
        // before reporting the created game ids.
        this.startActivityForResult(new Intent(this, NewInstallUXActivity.class), 1011);
    }

    @Override
    protected final void onSessionInvalid() {
        // Synchronized so two concurrent calls cannot both see initialized as false; the cast
        // requires the root fragment to be a GameListFragment.
        synchronized (this) {
            if (!this.initialized) {
                this.initialized = true;
                if (this.getRootFragment() != null) {
                    ((GameListFragment) this.getRootFragment()).refreshUser();
                }
            }
        }
    }

    @Override
    protected final boolean isActivityAllowed() {
        return true;
    }

    @Override
    public final void showFooter() {
        this.startActivityForResult(new Intent(this, NewInstallUXGWFActivity.class), 1012);
    }

    @Override
    public void hideFooter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited finishRequested flag is set, the flag is consumed and neither a
        // content view nor a root fragment is created here.
        if (this.finishRequested) {
            this.finishRequested = false;
            this.onSessionInvalid();
        } else {
            this.setContentView(this.getLayoutId());
            this.ensureRootFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the guard here reopens navigation once the user returns from whatever screen
        // was launched.
        this.navigating = false;
        if (this.isTaskRoot()) {
            WFApplication.getInstance().onGameListResumed();
        }
    }

    @Override
    protected final DialogHostFragment createRootFragment() {
        DialogHostFragment fragment = FragmentFactory.getInstance().createGameListFragment();
        // Arguments come from the launching Intent through buildFragmentArgs.
        fragment.setArguments(buildFragmentArgs(this.getIntent()));
        return fragment;
    }

    public static Bundle buildFragmentArgs(Intent intent) {
        // Missing extras fall back to -1 for the game id, false for every flag and null for the
        // two strings.
        long gameId = intent.getLongExtra(GameListEntryPoint.GameId.name(), -1L);
        boolean fromNotif = intent.getBooleanExtra(GameListEntryPoint.FromNotif.name(), false);
        boolean fromChatNotif = intent.getBooleanExtra(GameListEntryPoint.FromChatNotif.name(), false);
        boolean fromMoveNotif = intent.getBooleanExtra(GameListEntryPoint.FromMoveNotif.name(), false);
        boolean fromOngoingNotif = intent.getBooleanExtra(GameListEntryPoint.FromOngoingNotif.name(), false);
        boolean fromWidget = intent.getBooleanExtra(GameListEntryPoint.FromWidget.name(), false);
        boolean fromNudge = intent.getBooleanExtra(GameListEntryPoint.FromNudge.name(), false);
        boolean fromLocalNotif = intent.getBooleanExtra(GameListEntryPoint.FromLocalNotif.name(), false);
        boolean chatDefer = intent.getBooleanExtra(GameListEntryPoint.ChatDefer.name(), false);
        String fromPnBlast = intent.getStringExtra(GameListEntryPoint.FromPNBlast.name());
        String localNotifCategory = intent.getStringExtra(GameListEntryPoint.FromLocalNotifCategory.name());
        Uri data = intent.getData();

        // A data URI can only switch flags on: a query parameter equal to exactly "true" sets
        // FromNotif or FromLocalNotif, and any other value keeps the extra's value. For example,
        // an intent with no extras whose URI carries FromNotif=true yields fromNotif true and
        // fromLocalNotif false. A category parameter, when present, replaces the extra; parameter
        // names are the enum constant names.
        if (data != null) {
            String queryParameter = data.getQueryParameter(GameListEntryPoint.FromNotif.name());
            if ("true".equals(queryParameter)) {
                fromNotif = true;
            }

            queryParameter = data.getQueryParameter(GameListEntryPoint.FromLocalNotif.name());
            if ("true".equals(queryParameter)) {
                fromLocalNotif = true;
            }

            queryParameter = data.getQueryParameter(GameListEntryPoint.FromLocalNotifCategory.name());
            if (queryParameter != null) {
                localNotifCategory = queryParameter;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putLong(GameListEntryPoint.GameId.name(), gameId);
        bundle.putBoolean(GameListEntryPoint.FromNotif.name(), fromNotif);
        bundle.putBoolean(GameListEntryPoint.FromChatNotif.name(), fromChatNotif);
        bundle.putBoolean(GameListEntryPoint.FromMoveNotif.name(), fromMoveNotif);
        bundle.putBoolean(GameListEntryPoint.FromOngoingNotif.name(), fromOngoingNotif);
        bundle.putBoolean(GameListEntryPoint.FromWidget.name(), fromWidget);
        bundle.putBoolean(GameListEntryPoint.FromNudge.name(), fromNudge);
        bundle.putBoolean(GameListEntryPoint.FromLocalNotif.name(), fromLocalNotif);
        bundle.putBoolean(GameListEntryPoint.ChatDefer.name(), chatDefer);
        bundle.putString(GameListEntryPoint.FromPNBlast.name(), fromPnBlast);
        bundle.putString(GameListEntryPoint.FromLocalNotifCategory.name(), localNotifCategory);
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        long[] selectedUserIds = null;
        // Cast once up front; for request codes passed to the super call the fragment goes unused.
        GameListFragment fragment = (GameListFragment) this.getRootFragment();
        if (requestCode == 32665) {
            // This request code is handed to the fragment unchanged together with the result code
            // and data.
            fragment.setPendingResult(requestCode, resultCode, data);
        } else if (requestCode == 1005) {
            // Code 1005 comes from hideTosPrompt and 1006 from showLoading2; both go to static
            // GameListFragment methods.
            GameListFragment.onTosResult(resultCode);
        } else if (requestCode == 1006) {
            GameListFragment.clearCache();
        } else if (requestCode == 1009) {
            // Without result data the fragment receives null ids rather than an empty array.
            if (data != null) {
                selectedUserIds = data.getLongArrayExtra("SelectedUserIds");
            }

            fragment.onGameIdsCreated(resultCode, selectedUserIds);
        } else if (requestCode == 1011) {
            fragment.markNewInstallPending();
            if (data != null) {
                selectedUserIds = data.getLongArrayExtra("SelectedUserIds");
            }

            fragment.onGameIdsCreated(resultCode, selectedUserIds);
        } else if (requestCode == 1012) {
            // Code 1012 comes from showFooter: result 1014 chains to the search-user screen under
            // 1015, result 1013 starts a random game with the bonus marked, and any other result
            // is dropped.
            if (resultCode == 1014) {
                this.startActivityForResult(new Intent(this, ActivityRegistry.getInstance().getNewInstallUXSearchUserActivity()), 1015);
            } else if (resultCode == 1013) {
                fragment.markBonusPending();
                fragment.createRandomGame(GameSource.RANDOM);
            }
        } else if (requestCode == 1015) {
            // Result 1016 starts a random game with the Facebook marker set; any other result code
            // goes to setPendingCreateGame with SearchUserID, or -1 when there is no data or the
            // extra is absent.
            if (resultCode == 1016) {
                fragment.markFacebookPending();
                fragment.createRandomGame(GameSource.RANDOM);
            } else if (data == null) {
                fragment.setPendingCreateGame(resultCode, -1L);
            } else {
                fragment.setPendingCreateGame(resultCode, data.getLongExtra("SearchUserID", -1L));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void hideProgress2() {
        // Guarded like the launches below, so a finish requested while another navigation is in
        // flight is skipped.
        if (!this.navigating) {
            this.navigating = true;
            this.finish();
        }

    }

    @Override
    public final void setFragmentState(GameListFragment fragment, boolean state) {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getGameActivity()));
        }

    }

    @Override
    public final void showProgress(boolean show) {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getSettingsActivity()));
        }

    }

    @Override
    public final void showEmptyState() {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getStoreActivity()));
        }

    }

    @Override
    public final void showNoNetwork() {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getLeaderboardActivity()));
        }

    }

    @Override
    public final void hideRefreshButton() {
        // Delegates to showToast, which opens the website URL under the navigation guard;
        // showRefreshButton does the same inline.
        this.showToast(WFApplication.getWebsiteUrl(this));
    }

    @Override
    public final void showToast(String url) {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }

    }

    @Override
    public final void showRefreshButton() {
        if (!this.navigating) {
            this.navigating = true;
            String url = WFApplication.getWebsiteUrl(this);
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }

    }

    @Override
    public final void openSuggestedFriends() {
        if (!this.navigating) {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getCreateGamesActivity());
            // The first extra is always true and accompanies the second, which carries the value
            // of WFApplication.hasFewGames.
            intent.putExtra("showSuggestedFriendsProvided", true);
            intent.putExtra("showSuggestedFriends", WFApplication.hasFewGames());
            this.startActivity(intent);
        }

    }

    @Override
    public final void showMessage(String url) {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }

    }

    @Override
    public final void showLoading2() {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivityForResult(new Intent(this, ActivityRegistry.getInstance().getHelpActivity()), 1006);
        }

    }

    @Override
    public final void showTosPrompt() {
        if (!this.navigating) {
            this.navigating = true;

            // If starting the first upgrade intent throws, such as ActivityNotFoundException when
            // nothing can handle it, the URL built with false is tried instead; an exception from
            // that second launch propagates.
            try {
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(WFApplication.getUpgradeUrl(this, true))));
            } catch (Exception e) {
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(WFApplication.getUpgradeUrl(this, false))));
            }
        }

    }

    @Override
    public final void showTitle(String url) {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }

    }

    @Override
    public final void hideTosPrompt() {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivityForResult(new Intent(this, ActivityRegistry.getInstance().getTermsOfServiceActivity()), 1005);
        }

    }

    @Override
    public final void openInviteFriends() {
        if (!this.navigating) {
            this.navigating = true;
            this.startActivity(new Intent(this, ActivityRegistry.getInstance().getFacebookContactsActivity()));
        }

    }

    @Override
    public final void setRefreshing(boolean userDeauthorized) {
        if (!this.navigating) {
            this.navigating = true;
            Intent intent = new Intent(this, ActivityRegistry.getInstance().getLoginActivity());
            // The login screen is told whether the user was deauthorized, and this activity
            // finishes, removing it from the back stack.
            intent.putExtra(DeauthorizedReason.UserDeauthorized.name(), userDeauthorized);
            this.startActivity(intent);
            this.finish();
        }

    }

    @Override
    public final void attachFragmentWithCallback(GameListFragment fragment, LifecycleCallback callback) {
        // The fragment argument is unused; the invite dialog is shown through the networking
        // service with the callback and app version, outside the navigation guard.
        com.meldelix.toybox.ServiceLocator.getNetworking().showInviteDialog(this, callback, WFApplication.getAppVersion());
    }

    @Override
    public final void showGameList() {
        // The result comes back under code 1009 and goes to onGameIdsCreated.
        this.startActivityForResult(new Intent(this, ActivityRegistry.getInstance().getLapsedUserActivity()), 1009);
    }
}
