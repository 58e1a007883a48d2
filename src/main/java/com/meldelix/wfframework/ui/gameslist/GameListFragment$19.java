/*
 * Builds the fragment's game lists on a worker thread. It fetches the active games, sorts them by
 * TURN_ORDER, splits them into your-move, their-move and finished lists, and collects one entry
 * per opponent. The lists are assigned to the fragment's fields before the optional cell rebuild
 * is posted and the game-count analytics are sent. Clearing refreshing under the fragment's lock
 * is the last step.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GameListFragment$19 extends Thread {
    final GameListFragment fragment;
    /**
     * When true, a cell rebuild is posted to the list view after the fields are set.
     */
    final boolean showWhenReady;

    GameListFragment$19(GameListFragment fragment, boolean z) {
        this.fragment = fragment;
        this.showWhenReady = z;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        List<Game> games = com.meldelix.wfframework.ServiceLocator.getSessionModel().getActiveGames(10);
        this.fragment.hasPendingFriend = games.size() != 0;
        Collections.sort(games, Game.TURN_ORDER);
        List<Game> myGames = new ArrayList<>();
        List<Game> otherGames = new ArrayList<>();
        List<Game> completedGames = new ArrayList<>();
        Map<Long, User> players = new HashMap<>();
        // Only the last matchmaking game seen is kept, and it is later placed at the front of
        // myGames.
        Game pendingGame = null;
        // 1296000000 ms = 15 days
        Date fifteenDaysAgo = new Date(System.currentTimeMillis() - 1296000000L);
        for (Game game : games) {
            switch (game.getState()) {
                case YourMove:
                    myGames.add(game);
                    break;
                case Matchmaking:
                    pendingGame = game;
                    break;
                case TheirMove:
                    otherGames.add(game);
                    break;
                case Draw:
                case OutOfSync:
                case TheyWon:
                case YouWon:
                case DeclinedInvite:
                case Unknown:
                case Hidden:
                    // With loading locked, finished games last updated over fifteen days ago are
                    // left out; games with no update time are always kept.
                    if (this.fragment.isLoadingLocked() && game.getUpdatedAt() != null && game.getUpdatedAt().before(fifteenDaysAgo)) {
                        break;
                    } else {
                        completedGames.add(game);
                        break;
                    }
                default:
                    break;
            }
            // Each opponent is looked up once; for example, three games against the same opponent
            // id produce one map entry.
            if (!players.containsKey(game.getOpponentId())) {
                players.put(game.getOpponentId(), com.meldelix.wfframework.ServiceLocator.getMainModel().getGame(game.getOpponentId()));
            }
        }
        // The copy is taken before the matchmaking game is inserted, so the log sink receives only
        // your-move games.
        List<Game> gamesToMonitor = new ArrayList<>(myGames);
        if (pendingGame != null) {
            myGames.add(0, pendingGame);
        }
        // The fields are replaced with new lists rather than changed in place.
        this.fragment.myGames = myGames;
        this.fragment.otherGames = otherGames;
        this.fragment.activeGames = completedGames;
        this.fragment.playersById = players;
        if (WFApplication.getInstance().isSuggestedFriendsAllowed()) {
            this.fragment.suggestedFriends = com.meldelix.wfframework.ServiceLocator.getUserProfile().getMoves(2, true);
        }
        if (this.showWhenReady) {
            this.fragment.getListView().post(new GameListFragment$19$1(this));
        }
        int gameCount = this.fragment.getGameTotal() + this.fragment.getPendingTotal();
        ServiceLocator.getAnalytics().countEvent("game_stats", "active_games", null, null, null, Integer.toString(gameCount), null);
        ServiceLocator.getAnalytics().countEvent("game_stats", "completed_games", null, null, null, Integer.toString(this.fragment.getActiveTotal()), null);
        if (ServiceLocator.getLogSink().isSupported()) {
            ServiceLocator.getLogSink().showList(this.fragment.getSafeContext(), gamesToMonitor);
        }
        // refreshing is cleared under the fragment's monitor, and only after the lists are
        // assigned and analytics sent.
        synchronized (this.fragment) {
            this.fragment.refreshing = false;
        }
    }
}
