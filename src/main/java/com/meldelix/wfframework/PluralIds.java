/*
 * Copies seven array resource ids from the generated R class into int constants, one per countable
 * phrase, so formatting code names them in one place.
 */
package com.meldelix.wfframework;

/**
 * Plural string arrays (singular first) the framework formats, over com.meldelix.wfframework.R.array.
 */
public final class PluralIds {

    /**
     * Private: the class only carries constants.
     */
    private PluralIds() {
    }

    public static final int LAST_ACTIVE_DAYS = R.array.LAST_ACTIVE_DAYS;
    public static final int facebookFriends = R.array.facebookFriends;
    public static final int facebook_pending_count = R.array.facebook_pending_count;
    public static final int socialFacebookFriends = R.array.socialFacebookFriends;
    public static final int time_ago = R.array.time_ago;
    public static final int turnElapsed = R.array.turnElapsed;
    public static final int waitingElapsed = R.array.waitingElapsed;
}
