/*
 * Registers the app's timed performance sessions on top of the ad tracker's own. prepareSessions
 * allocates session ids and timer ids into static fields of Tracking. addSessions reads those
 * fields to build five sessions of two timers each, so the ids must be allocated before the
 * sessions are built. Two timers belong to two sessions each: the gameboard timer is shared by
 * game loading and game creation, and the lobby timer by hard launch and user login. Each
 * session's report sends five analytics events keyed by the current network type.
 */
package com.meldelix.wfframework.perf;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.perf.AdPerfTracker;
import com.meldelix.toybox.perf.NetworkPerfTracker;
import com.meldelix.toybox.perf.PerfSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PerfTimers extends AdPerfTracker {

    @Override
    protected void prepareSessions() {
        // Calling the base first lets the ad tracker allocate its own ids before these ones.
        super.prepareSessions();

        // Session ids and timer ids come from different allocators, allocateId and
        // allocateTimerId, and are stored in separate Tracking fields.
        Tracking.loadGameboardSession = allocateId();
        Tracking.hardLaunchLobbySession = allocateId();
        Tracking.softLaunchLobbySession = allocateId();
        Tracking.createGameSession = allocateId();
        Tracking.userLoginSession = allocateId();

        // gameboardTimer and lobbyTimer are allocated only once here and are listed in two
        // sessions each below, so both sessions refer to the same timer id.
        Tracking.loadGameboardTimer = allocateTimerId();
        Tracking.gameboardTimer = allocateTimerId();
        Tracking.hardLaunchTimer = allocateTimerId();
        Tracking.lobbyTimer = allocateTimerId();
        Tracking.softLaunchTimer = allocateTimerId();
        Tracking.softLaunchLobbyTimer = allocateTimerId();
        Tracking.createGameTimer = allocateTimerId();
        Tracking.userLoginTimer = allocateTimerId();
    }

    @Override
    protected void addSessions(final List<PerfSession> perfSessions) {
        // The base sessions are added first, which keeps the ad tracker's sessions ahead of these
        // in the list.
        super.addSessions(perfSessions);

        // Game board load pairs the load timer with the shared gameboard timer.
        final List<Integer> load_gameboard = new ArrayList<Integer>();
        load_gameboard.add(Tracking.loadGameboardTimer);
        load_gameboard.add(Tracking.gameboardTimer);
        perfSessions.add(new PerfSession(Tracking.loadGameboardSession, load_gameboard) {
            @Override
            protected void report(final Context context) {
                // The five events share category, action and network type and differ only in the
                // metric name and value: total duration, summed network latency, average latency,
                // and the sent and received totals, each sent as a string.
                final String networkType = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "load_gameboard", null, networkType, "total_time",
                        String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_gameboard", null, networkType, "network_time",
                        String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_gameboard", null, networkType, "average_network_time",
                        String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_gameboard", null, networkType, "sent",
                        String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_gameboard", null, networkType, "received",
                        String.valueOf(getTotalReceived()), null);
            }
        });

        // Lobby load after a hard launch, labelled hard_launch; it shares lobbyTimer with the user
        // login session.
        final List<Integer> lobby_load_hard_launch = new ArrayList<Integer>();
        lobby_load_hard_launch.add(Tracking.hardLaunchTimer);
        lobby_load_hard_launch.add(Tracking.lobbyTimer);
        perfSessions.add(new PerfSession(Tracking.hardLaunchLobbySession, lobby_load_hard_launch) {
            @Override
            protected void report(final Context context) {
                final String networkType = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "hard_launch", networkType, "total_time",
                        String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "hard_launch", networkType, "network_time",
                        String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "hard_launch", networkType,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "hard_launch", networkType, "sent",
                        String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "hard_launch", networkType, "received",
                        String.valueOf(getTotalReceived()), null);
            }
        });

        // Lobby load after a soft launch uses its own pair of timers, so it shares no id with the
        // hard-launch session.
        final List<Integer> lobby_load_soft_launch = new ArrayList<Integer>();
        lobby_load_soft_launch.add(Tracking.softLaunchTimer);
        lobby_load_soft_launch.add(Tracking.softLaunchLobbyTimer);
        perfSessions.add(new PerfSession(Tracking.softLaunchLobbySession, lobby_load_soft_launch) {
            @Override
            protected void report(final Context context) {
                final String networkType = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "soft_launch", networkType, "total_time",
                        String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "soft_launch", networkType, "network_time",
                        String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "soft_launch", networkType,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "soft_launch", networkType, "sent",
                        String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "lobby_load", "soft_launch", networkType, "received",
                        String.valueOf(getTotalReceived()), null);
            }
        });

        // Game creation reuses gameboardTimer, so the same timer id appears in both this session
        // and the load_gameboard session.
        final List<Integer> create_game = new ArrayList<Integer>();
        create_game.add(Tracking.createGameTimer);
        create_game.add(Tracking.gameboardTimer);
        perfSessions.add(new PerfSession(Tracking.createGameSession, create_game) {
            @Override
            protected void report(final Context context) {
                final String networkType = NetworkPerfTracker.getNetworkType(context);
                // The label comes from the session's extras when one was stored under
                // createGameLabelKey, and otherwise stays null; a key mapped to null gives the
                // string "null" through String.valueOf.
                String label = null;
                final Map<Object, Object> extras = getExtras();
                if (extras != null && extras.containsKey(Tracking.createGameLabelKey)) {
                    label = String.valueOf(extras.get(Tracking.createGameLabelKey));
                }
                ServiceLocator.getAnalytics().countEvent("perf", "create_game", label, networkType, "total_time",
                        String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "create_game", label, networkType, "network_time",
                        String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "create_game", label, networkType, "average_network_time",
                        String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "create_game", label, networkType, "sent",
                        String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "create_game", label, networkType, "received",
                        String.valueOf(getTotalReceived()), null);
            }
        });

        // User login is measured with its own timer plus the lobbyTimer it shares with the
        // hard-launch session.
        final List<Integer> user_login = new ArrayList<Integer>();
        user_login.add(Tracking.userLoginTimer);
        user_login.add(Tracking.lobbyTimer);
        perfSessions.add(new PerfSession(Tracking.userLoginSession, user_login) {
            @Override
            protected void report(final Context context) {
                final String networkType = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "user_login", null, networkType, "total_time",
                        String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "user_login", null, networkType, "network_time",
                        String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "user_login", null, networkType, "average_network_time",
                        String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "user_login", null, networkType, "sent",
                        String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "user_login", null, networkType, "received",
                        String.valueOf(getTotalReceived()), null);
            }
        });

    }
}
