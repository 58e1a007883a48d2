/*
 * Adapts a User plus an EngagementLevel to the UserProfile interface, and picks a message id from
 * StringIds once, at construction. The interface getters carry other data: getLevel returns that
 * message id, getXp the Facebook id, getCoin the user id and isNew the forced flag. getLocale
 * always returns null.
 */
package com.meldelix.wfframework.model;

import com.meldelix.wfframework.StringIds;

import java.util.Date;

public final class PlayerTarget implements UserProfile {

    private final int messageId;
    private final boolean forced;
    private final User profile;
    private final EngagementLevel segment;

    /**
     * segment must be non-null, because switching on null throws. For HighEngagement, profile's
     * last game activity date must also be non-null, because after() is called on it.
     */
    public PlayerTarget(User profile, EngagementLevel segment, boolean forceTargeted) {
        super();
        this.profile = profile;
        this.segment = segment;
        this.forced = forceTargeted;

        // Assign a message bucket
        switch (this.segment) {
            case NewUser:
                this.messageId = StringIds.newUserMessage;
                break;
            case LowEngagement:
                this.messageId = StringIds.lowEngagementMessage;
                break;
            case HighEngagement:
                // Check how far back we should target these users
                Date active = profile.getLastGameActiveDate();
                // Both cutoffs use int millisecond arithmetic: 86,400,000 for a day and
                // 604,800,000 for a week, both within int range.
                Date day = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
                Date week = new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000);
                // Activity 3 hours ago gives activeTodayMessage, 3 days ago gives
                // activeThisWeekMessage, and 10 days ago gives inactiveMessage.
                if (active.after(day)) {
                    this.messageId = StringIds.activeTodayMessage;
                } else if (active.after(week)) {
                    this.messageId = StringIds.activeThisWeekMessage;
                } else {
                    this.messageId = StringIds.inactiveMessage;
                }
                break;
            default:
                this.messageId = StringIds.newUserMessage;
                break;
        }
    }

    public PlayerTarget(User Profile, EngagementLevel segment) {
        this(Profile, segment, false);
    }

    @Override
    public final int getLevel() {
        return this.messageId;
    }

    @Override
    public final long getXp() {
        return this.profile.getFacebookId();
    }

    @Override
    public final String getDisplayName() {
        return this.profile.getDisplayName();
    }

    @Override
    public final String getLocale() {
        return null;
    }

    @Override
    public final long getCoin() {
        return this.profile.getId();
    }

    @Override
    public final Date getLastActiveDate() {
        return this.profile.getLastGameActiveDate();
    }

    public final EngagementLevel getSegment() {
        return segment;
    }

    @Override
    public final boolean isNew() {
        return forced;
    }

}
