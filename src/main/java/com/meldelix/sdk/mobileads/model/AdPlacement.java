/*
 * Groups one ad decision (the campaign placement, its line item and the chosen creative) with an
 * AdSession that tracks the showing. The three model references are fixed at construction. The
 * session id can be changed later and is read and written through the session.
 */
package com.meldelix.sdk.mobileads.model;

public final class AdPlacement extends DbRecord {
    private final LineItem lineItem;
    private final Placement campaign;
    private final Creative2 creative;
    private final AdSession session;

    /**
     * A null sessionId is replaced by a random UUID inside AdSession.
     */
    public AdPlacement(final Placement campaign, final LineItem lineItem, final Creative2 creative, final String sessionId) {
        this.lineItem = lineItem;
        this.campaign = campaign;
        this.creative = creative;
        session = new AdSession(sessionId);
    }

    public final void setSessionId(String sessionId) {
        session.setSessionId(sessionId);
    }

    public final String getSessionId() {
        return session.getSessionId();
    }

    public final Placement getCampaign() {
        return campaign;
    }

    /**
     * Null when there is no campaign; otherwise the campaign's name.
     */
    public final String getCampaignId() {
        return (campaign == null ? null : campaign.getName());
    }

    public final LineItem getLineItem() {
        return lineItem;
    }

    public final Creative2 getCreative() {
        return creative;
    }

    public final AdSession getSession() {
        return session;
    }
}
