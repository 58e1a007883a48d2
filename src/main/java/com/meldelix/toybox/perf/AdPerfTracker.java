/*
 * Defines two ad sessions, view and load, each waiting for a start stage and then an end stage.
 * collectSessions runs prepareSessions first, so the ids stored in AnalyticsEvent are set before
 * addSessions reads them.
 */
package com.meldelix.toybox.perf;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the ad view and ad load sessions.
 */
public class AdPerfTracker extends NetworkPerfTracker {

	@Override
	protected void prepareSessions() {
        // Ids come from static counters in NetworkPerfTracker, so on the first call the sessions
        // get 0 and 1 and the stages get 0 to 3. PerfManager stores each session at the index
        // equal to its id.
        AnalyticsEvent.adViewSession = allocateId();
        AnalyticsEvent.adLoadSession = allocateId();

        AnalyticsEvent.adViewStartStage = allocateTimerId();
        AnalyticsEvent.adViewEndStage = allocateTimerId();
        AnalyticsEvent.adLoadStartStage = allocateTimerId();
        AnalyticsEvent.adLoadEndStage = allocateTimerId();

        // The keys the ad views dispatch are these stages.
        AnalyticsEvent.AD_LOADING = AnalyticsEvent.adViewStartStage;
        AnalyticsEvent.AD_LOAD_RESULT = AnalyticsEvent.adViewEndStage;
        AnalyticsEvent.AD_REQUEST = AnalyticsEvent.adLoadStartStage;
        AnalyticsEvent.AD_DISPLAY_FAILED = AnalyticsEvent.adLoadEndStage;
	}
	
	@Override
	protected void addSessions(List<PerfSession> sessions) {
        List<Integer> adStages;

        adStages = new ArrayList<Integer>();
        adStages.add(AnalyticsEvent.adViewStartStage);
        adStages.add(AnalyticsEvent.adViewEndStage);
        sessions.add(new AdViewSession(this, AnalyticsEvent.adViewSession, adStages));

        adStages = new ArrayList<Integer>();
        adStages.add(AnalyticsEvent.adLoadStartStage);
        adStages.add(AnalyticsEvent.adLoadEndStage);
        sessions.add(new AdLoadSession(this, AnalyticsEvent.adLoadSession, adStages));
	}
}
