package com.meldelix.wfframework.model;

import java.util.Date;

/**
 * User profile information.
 *
 */
public interface UserProfile {

    /**
     * Returns true if this is a new user.
     *
     */
    public boolean isNew();

    /**
     * Returns the level.
     *
     */
    public int getLevel();

    /**
     * Returns the total XP
     *
     */
    public long getXp();

    /*
     * Returns user's display name.
     *
     */
    public String getDisplayName();

    /**
     * Returns user's locale.
     *
     */
    public String getLocale();

    /**
     * Returns user's current coin count.
     *
     */
    public long getCoin();

    /**
     * Returns a date indicating when the user was last
     * active.
     *
     */
    public Date getLastActiveDate();
}
