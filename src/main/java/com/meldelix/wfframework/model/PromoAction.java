/*
 * Holds one button action of a promotion: its ActionType, target URL, reward flag, tracking flag
 * and label. The type string passes through ActionType.fromValue, so unknown strings become NONE.
 * The tracked flag is stored but has no getter.
 */
package com.meldelix.wfframework.model;

public final class PromoAction {
    private ActionType type;
    private String url;
    private boolean rewarded;
    private boolean tracked;
    private String label;

    public PromoAction(String type, String url, boolean rewarded, boolean tracked, String label) {
        super();
        this.type = ActionType.fromValue(type);
        this.url = url;
        this.rewarded = rewarded;
        this.tracked = tracked;
        this.label = label;
    }

    public final ActionType getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isRewarded() {
        return this.rewarded;
    }

    public final String getLabel() {
        return this.label;
    }
}
