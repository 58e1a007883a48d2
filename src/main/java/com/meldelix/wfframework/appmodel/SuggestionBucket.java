package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.model.UserProfile;

import java.util.Date;
import java.util.List;

/*
 * A list of players to pick a suggestion from, with an optional activity cutoff date.
 * 
 */
public final class SuggestionBucket {
    
    final SuggestedFriendsProvider owner;

    /**
     * Held by reference, not copied, so pickCandidate's shuffle changes the caller's list.
     */
    public final List<UserProfile> friends;
    /**
     * null means no activity cutoff.
     */
    public final Date since;
    
    /**
     * The list is raw, so its element type is not checked.
     */
    public SuggestionBucket(SuggestedFriendsProvider owner, List friends, Date since){
        this.owner = owner;
        this.friends=friends;
        this.since=since;
    }

    public SuggestionBucket(SuggestedFriendsProvider owner, List friends){
        this(owner, friends,null);
    }
    
}
