/*
 * Assigns ids to five tracked flows, labelled move_made, load_store, wsm_display, iap_purchase and
 * coin_purchase, and builds one perf session for each. prepareSessions stores each flow's session
 * id and its two stage timer ids in static fields of PerfSessionIds. addSessions reads those
 * fields back to build each session with its two stages. Each session's report sends five
 * analytics counts under "perf", tagged with the current network type: total time, network
 * latency, average latency, and the sent and received totals.
 */
package com.meldelix.words_intl.perf;

import android.content.Context;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.perf.NetworkPerfTracker;
import com.meldelix.toybox.perf.PerfSession;
import com.meldelix.wfframework.perf.PerfTimers;

import java.util.ArrayList;
import java.util.List;

/**
 * Both overrides call super first, so the framework's ids and sessions come before these.
 * addSessions builds its sessions from whatever PerfSessionIds holds at that moment, so
 * prepareSessions has to have run first for the sessions to carry allocated ids.
 */
public final class PerfTimerRegistry extends PerfTimers
{
    /**
     * Ids come from allocateId() and allocateTimerId() in call order, so the order of these lines
     * fixes the number each field gets. Moving a line changes every id assigned after it.
     */
    @Override
    protected final void prepareSessions()
    {
        // super first, so the framework sessions get their ids from allocateId() and allocateTimerId() first
        super.prepareSessions();

        // All five session ids come from allocateId(), while the stage ids below come from the
        // separate allocateTimerId(). The two kinds are assigned in two blocks, not interleaved
        // flow by flow.
        PerfSessionIds.moveMadeSession = allocateId();
        PerfSessionIds.loadStoreSession = allocateId();
        PerfSessionIds.wsmDisplaySession = allocateId();
        PerfSessionIds.iapPurchaseSession = allocateId();
        PerfSessionIds.coinPurchaseSession = allocateId();
        // Each flow gets exactly two stage timers, stage 1 then stage 2. addSessions pairs them
        // with their session only through these fields, so a new stage here also needs a matching
        // stages.add below.
        PerfSessionIds.moveMadeStage1 = allocateTimerId();
        PerfSessionIds.moveMadeStage2 = allocateTimerId();
        PerfSessionIds.loadStoreStage1 = allocateTimerId();
        PerfSessionIds.loadStoreStage2 = allocateTimerId();
        PerfSessionIds.wsmDisplayStage1 = allocateTimerId();
        PerfSessionIds.wsmDisplayStage2 = allocateTimerId();
        PerfSessionIds.iapPurchaseStage1 = allocateTimerId();
        PerfSessionIds.iapPurchaseStage2 = allocateTimerId();
        PerfSessionIds.coinPurchaseStage1 = allocateTimerId();
        PerfSessionIds.coinPurchaseStage2 = allocateTimerId();
    }

    /**
     * Project sessions are appended after the framework's sessions. Each is built from its session
     * id and a list of its stage ids in stage order.
     */
    @Override
    protected final void addSessions(final List<PerfSession> sessions)
    {
        // super first, adds framework sessions
        super.addSessions(sessions);

        // --------------------------------- project-specific sessions ---------------------------------------------

        List<Integer> stages = new ArrayList<Integer>();
        // Stage order in the list follows the order of these calls: stage 1 first, then stage 2.
        stages.add(PerfSessionIds.moveMadeStage1);
        stages.add(PerfSessionIds.moveMadeStage2);
        // The anonymous subclass fixes the label "move_made" inside report. The four sessions
        // below repeat this shape with their own label and ids.
        sessions.add(new PerfSession(PerfSessionIds.moveMadeSession, stages) {
            @Override
            protected final void report(final Context context) {
                // The network type is read once per report, so all five events of one report carry
                // the same network value.
                final String network = NetworkPerfTracker.getNetworkType(context);
                // Each countEvent passes "perf", the flow label, null, the network type, the
                // metric name, its value as a string, and then null. Here total_time carries
                // getDuration().
                ServiceLocator.getAnalytics().countEvent("perf", "move_made", null, network,
                        "total_time", String.valueOf(getDuration()), null);
                // network_time is the summed latency from getTotalLatency(), while
                // average_network_time on the next call comes from getAverageLatency().
                ServiceLocator.getAnalytics().countEvent("perf", "move_made", null, network,
                        "network_time", String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "move_made", null, network,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                // sent and received carry getTotalSent() and getTotalReceived() turned into
                // decimal strings; for example, a total of 2048 is reported as "2048".
                ServiceLocator.getAnalytics().countEvent("perf", "move_made", null, network,
                        "sent", String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "move_made", null, network,
                        "received", String.valueOf(getTotalReceived()), null);
            }
        });

        // A new list is built here rather than clearing the previous one, because that earlier
        // list was handed to the move_made session's constructor.
        stages = new ArrayList<Integer>();
        stages.add(PerfSessionIds.loadStoreStage1);
        stages.add(PerfSessionIds.loadStoreStage2);
        // Same five-metric report as move_made, built from the load_store session id and its two
        // stage ids, under the label "load_store".
        sessions.add(new PerfSession(PerfSessionIds.loadStoreSession, stages) {
            @Override
            protected final void report(final Context context) {
                final String network = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "load_store", null, network,
                        "total_time", String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_store", null, network,
                        "network_time", String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_store", null, network,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_store", null, network,
                        "sent", String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "load_store", null, network,
                        "received", String.valueOf(getTotalReceived()), null);
            }
        });

        stages = new ArrayList<Integer>();
        stages.add(PerfSessionIds.wsmDisplayStage1);
        stages.add(PerfSessionIds.wsmDisplayStage2);
        // Same five-metric report, built from the wsm display ids, under the label "wsm_display".
        sessions.add(new PerfSession(PerfSessionIds.wsmDisplaySession, stages) {
            @Override
            protected final void report(final Context context) {
                final String network = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "wsm_display", null, network,
                        "total_time", String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "wsm_display", null, network,
                        "network_time", String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "wsm_display", null, network,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "wsm_display", null, network,
                        "sent", String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "wsm_display", null, network,
                        "received", String.valueOf(getTotalReceived()), null);
            }
        });

        stages = new ArrayList<Integer>();
        stages.add(PerfSessionIds.iapPurchaseStage1);
        stages.add(PerfSessionIds.iapPurchaseStage2);
        // Same five-metric report, built from iapPurchaseSession and its two stage timers, under
        // the label "iap_purchase".
        sessions.add(new PerfSession(PerfSessionIds.iapPurchaseSession, stages) {
            @Override
            protected final void report(final Context context) {
                final String network = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "iap_purchase", null, network,
                        "total_time", String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "iap_purchase", null, network,
                        "network_time", String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "iap_purchase", null, network,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "iap_purchase", null, network,
                        "sent", String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "iap_purchase", null, network,
                        "received", String.valueOf(getTotalReceived()), null);
            }
        });

        stages = new ArrayList<Integer>();
        stages.add(PerfSessionIds.coinPurchaseStage1);
        stages.add(PerfSessionIds.coinPurchaseStage2);
        // This is the last session added, so coin_purchase sits at the end of the list, after the
        // framework sessions and the four above.
        sessions.add(new PerfSession(PerfSessionIds.coinPurchaseSession, stages) {
            @Override
            protected final void report(final Context context) {
                final String network = NetworkPerfTracker.getNetworkType(context);
                ServiceLocator.getAnalytics().countEvent("perf", "coin_purchase", null, network,
                        "total_time", String.valueOf(getDuration()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "coin_purchase", null, network,
                        "network_time", String.valueOf(getTotalLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "coin_purchase", null, network,
                        "average_network_time", String.valueOf(getAverageLatency()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "coin_purchase", null, network,
                        "sent", String.valueOf(getTotalSent()), null);
                ServiceLocator.getAnalytics().countEvent("perf", "coin_purchase", null, network,
                        "received", String.valueOf(getTotalReceived()), null);
            }
        });
    }
}
