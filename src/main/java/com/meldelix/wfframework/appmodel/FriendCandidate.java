package com.meldelix.wfframework.appmodel;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.model.Move;
import com.meldelix.wfframework.model.User;

import java.util.Date;

/**
 * Class FriendCandidate
 * 
 */
final class FriendCandidate implements Comparable {

    //
    // Public Fields
    //
    public User user;
    /**
     * Number of recent games with this user.
     */
    public int count;
    public Date lastPlayed;

    //
    // Public Methods
    //

    public FriendCandidate(User user) {
        this.user = user;
        this.count = 1;

        if (this.user != null) {
            // lastPlayed is read once at construction; it stays null if the user or the last move
            // is missing.
            Move lastMove = ServiceLocator.getRequestQueue().findLatestByUser(this.user.getId());
            if (lastMove != null) {
                this.lastPlayed = lastMove.getCreatedAt();
            }
        }
    }

    @Override()
    public final int compareTo(Object anotherObject) {
        // A non-FriendCandidate argument throws ClassCastException.
        FriendCandidate another = (FriendCandidate)anotherObject;
        if (another != null) {
            // the candidate with the higher count comes first
            if (another.count != this.count) {
                // Descending by count. Example: this = 3, another = 1 gives 1 - 3 = -2, so this
                // sorts first.
                return another.count - this.count;
            }

            // If the counts are tied, order by last played date; a missing date comes first.
            if (another.lastPlayed != null) {
                // On a tie, an earlier lastPlayed sorts first.
                return this.lastPlayed == null ? -1 : this.lastPlayed.compareTo(another.lastPlayed);
            }
            if (this.lastPlayed == null) {
                return 0;
            }
        }

        // another was null or has no last played date
        return 1;
    }

    @Override()
    public final String toString() {
        return new StringBuilder()
                .append("[userId=")
                .append(user != null ? user.getId() : "")
                .append(" count=")
                .append(count)
                .append(" lastPlayed=")
                .append(lastPlayed)
                .append("]")
                .toString();
    }
}
