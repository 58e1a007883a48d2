/*
 * Applies a finished games-list load to the fragment, and does nothing unless the fragment is
 * resumed. For anonymous users it first records whether any games exist. It then either shows a DB
 * reset or client upgrade dialog, or works through the new-install flows, runs pending
 * transactions, rebuilds cells, logs load-time analytics and may open a game. A game is opened
 * either from pendingGameIds when gameMap is empty, or, on tablets, from the first your-move game
 * with an opponent in myGames, using the fragment's gameCallback in both cases.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.utils.AppInfo;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.DisplayState;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.RetryState;
import com.meldelix.wfframework.perf.Tracking;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class GameListFragment$15 implements Runnable {
    final GameListFragment fragment;
    /**
     * Handed to createGamePrompt.queueResults; a non-empty map stops the pending-id launch.
     */
    final Map gameMap;
    /**
     * Only its size is read, as the flag for setSuspended and markIntroSeen.
     */
    final Set games;
    /** Ids of games to open once loaded; the sync routing in onTopic passes none. */
    final Set pendingGameIds;
    /**
     * When true, the cells are rebuilt with true after pending transactions run.
     */
    final boolean showProgress;

    /**
     * Arguments arrive as games, showProgress, gameMap, pendingGameIds, which differs from the
     * field order.
     */
    GameListFragment$15(GameListFragment fragment, Set set, boolean z, Map map, Set set2) {
        this.fragment = fragment;
        this.games = set;
        this.showProgress = z;
        this.gameMap = map;
        this.pendingGameIds = set2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A fragment that isn't resumed drops the result entirely, including analytics and the
        // intro flag.
        if (this.fragment.isResumed) {
            this.fragment.hideRefreshingIndicator();
            if (GameListFragment.isUserAnonymous()) {
                // Read-modify-write of the snapshot: suspended becomes true when at least one game
                // was loaded and false for none.
                RetryState rs = com.meldelix.wfframework.ServiceLocator.getMainModel().getSnapshot();
                rs.setSuspended(this.games.size() > 0);
                com.meldelix.wfframework.ServiceLocator.getMainModel().saveSnapshot(rs);
            }
            // A required DB reset takes priority over a client upgrade. Either dialog ends the
            // run, skipping refresh, analytics and auto-launch. Both branches call markIntroSeen
            // before and after the dialog with the same flag.
            if (com.meldelix.wfframework.ServiceLocator.getPlayerModel().isEnabled()) {
                if (GameListFragment.isUserAnonymous()) {
                    GameListFragment.markIntroSeen(this.games.size() > 0);
                }
                this.fragment.showDialog(GameListDialogType.DbReset.ordinal());
                if (GameListFragment.isUserAnonymous()) {
                    GameListFragment.markIntroSeen(this.games.size() > 0);
                }
            } else if (com.meldelix.wfframework.ServiceLocator.getPlayerModel().isUpgradeRequired()) {
                if (GameListFragment.isUserAnonymous()) {
                    GameListFragment.markIntroSeen(this.games.size() > 0);
                }
                this.fragment.showDialog(GameListDialogType.ClientUpgrade.ordinal());
                if (GameListFragment.isUserAnonymous()) {
                    GameListFragment.markIntroSeen(this.games.size() > 0);
                }
            } else {
                // The new-install checks run only with no reload pending and a current language
                // set. They are tried in order, and at most one branch fires.
                if (!this.fragment.needsReload && WFApplication.getInstance().getCurrentLanguage() != null) {
                    // If games aren't loaded yet, the delegate refresh is deferred through
                    // pendingDelegate instead of running now.
                    if (GameListFragment.shouldShowNewInstallUX()) {
                        if (this.fragment.gamesLoaded) {
                            this.fragment.refreshDelegate();
                        } else {
                            this.fragment.pendingDelegate = true;
                        }
                    } else if (GameListFragment.shouldShowNewInstallDialogAlt() && !ServiceLocator.getNetworking().isConnected()) {
                        // Alternate new-install UX while offline: show the footer and record the
                        // display.
                        this.fragment.getListener().showFooter();
                        GameListFragment.recordNewInstallUXShown();
                        GameListFragment.incrementNewInstallUXCount();
                    } else if (GameListFragment.shouldShowNewInstallDialogAlt() && !GameListFragment.hasUnlinkedFacebookUser()) {
                        // Alternate UX while connected and hasUnlinkedFacebookUser is false: the
                        // game list is hidden.
                        this.fragment.getListener().hideGameList();
                        GameListFragment.recordNewInstallUXShown();
                        GameListFragment.incrementNewInstallUXCount();
                    } else if ((GameListFragment.shouldShowNewInstallDialogAlt() && GameListFragment.hasUnlinkedFacebookUser()) || GameListFragment.shouldShowNewInstallDialog()) {
                        // Reached by the alternate UX with an unlinked user, or by the plain
                        // new-install dialog check; only this branch counts the newinstall_dialog
                        // analytics event.
                        this.fragment.showDialog(GameListDialogType.CreateGameNewInstallUX.ordinal());
                        GameListFragment.recordNewInstallUXShown();
                        GameListFragment.incrementNewInstallUXCount();
                        ServiceLocator.getAnalytics().countEvent("flows", "newinstall_dialog", "displayed", null, null, null, null);
                    } else if (this.fragment.isRefreshDisabled()) {
                        // Same deferral pattern as pendingDelegate, using pendingRefreshRequest.
                        if (this.fragment.gamesLoaded) {
                            this.fragment.onRefreshRequested();
                        } else {
                            this.fragment.pendingRefreshRequest = true;
                        }
                    }
                }
                // Runs whenever neither blocking dialog was shown, even if the new-install checks
                // were skipped.
                this.fragment.runPendingTransactions(false);
                if (this.showProgress) {
                    this.fragment.getListView().rebuildCells(true);
                }
                ServiceLocator.getStorage().dispatchEvent(this.fragment.getSafeContext(), Tracking.GAMES_LIST);
                // Whole seconds since refreshStartTime, truncated by integer division; for
                // example, 4999 ms gives "4".
                long duration = System.currentTimeMillis() - this.fragment.refreshStartTime;
                String secondsDuration = String.valueOf(duration / 1000);
                // launched is cleared on the first report, so only the first load after launch is
                // counted as cold_start.
                if (this.fragment.launched) {
                    this.fragment.launched = false;
                    ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "game_load", "cold_start", AppInfo.getNetworkType(this.fragment.getSafeContext()), AppInfo.getVersionName(this.fragment.getSafeContext()), secondsDuration, null);
                } else {
                    ServiceLocator.getAnalytics().countEvent("server_performance_tracking", "game_load", "background", AppInfo.getNetworkType(this.fragment.getSafeContext()), AppInfo.getVersionName(this.fragment.getSafeContext()), secondsDuration, null);
                }
                boolean launchedPending = false;
                // Pending ids are consulted only for signed-in users once games are loaded.
                if (!GameListFragment.isUserAnonymous() && this.fragment.gamesLoaded) {
                    this.fragment.createGamePrompt.queueResults(this.gameMap);
                    // Only the first id from the set's iterator is opened, and only when gameMap
                    // is empty.
                    if (this.pendingGameIds.size() > 0 && this.gameMap.size() == 0) {
                        this.fragment.gameId = (Long) this.pendingGameIds.iterator().next();
                        this.fragment.showDialog(GameListDialogType.LaunchingGame.ordinal());
                        com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(this.fragment.gameId, this.fragment.gameCallback);
                        // Marks that a launch started, so the tablet scan below doesn't start a
                        // second load.
                        launchedPending = true;
                    }
                }
                // Runs only on tablets when no pending id was launched and the session model isn't
                // ready. The scan stops at the first your-move game with an opponent and sets
                // needsRefresh before loading it.
                if (com.meldelix.wfframework.ServiceLocator.isTablet() && !launchedPending && !com.meldelix.wfframework.ServiceLocator.getSessionModel().isReady() && this.fragment.myGames != null) {
                    Iterator iterator = this.fragment.myGames.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Game tempGame = (Game) iterator.next();
                        if (tempGame.getState() == DisplayState.YourMove && tempGame.hasOpponent()) {
                            this.fragment.needsRefresh = true;
                            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(tempGame.getId(), this.fragment.gameCallback);
                            break;
                        }
                    }
                }
                // The same intro flag update as in the dialog branches, done after the load work.
                if (GameListFragment.isUserAnonymous()) {
                    GameListFragment.markIntroSeen(this.games.size() > 0);
                }
            }
        }
    }
}
