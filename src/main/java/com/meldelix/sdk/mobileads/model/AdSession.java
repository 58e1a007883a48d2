/*
 * Holds the identity and timing of one ad showing: a session id plus start, last-update and
 * completion timestamps, all 0 until a caller sets them.
 */
package com.meldelix.sdk.mobileads.model;

import java.util.UUID;

public final class AdSession {

    private String sessionId = null;
    private long startedAt = 0;
    private long lastUpdatedAt = 0;
    private long completedAt = 0;

    public AdSession(final String sessionId) {
        // Only construction generates a UUID for a null id; setSessionId stores whatever it is
        // given, null included, and no setter checks its timestamp.
        this.sessionId = (sessionId == null ? UUID.randomUUID().toString() : sessionId);
    }

    public final void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final long getCompletedAt() {
        return completedAt;
    }

    public final void setCompletedAt(final long completedAt) {
        this.completedAt = completedAt;
    }

    public final long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public final void setLastUpdatedAt(final long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public final long getStartedAt() {
        return startedAt;
    }

    public final void setStartedAt(final long startedAt) {
        this.startedAt = startedAt;
    }

}
