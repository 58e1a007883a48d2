/*
 * Kinds of friend recommendation, each holding the string resource used as its section label.
 * Their declaration order becomes the order of the recommended sections in the tablet contacts
 * fragment.
 */
package com.meldelix.words_intl.ui.facebook;

import com.meldelix.words_intl.R;

public enum RecommendationType {
    TOP(R.string.txt_facebook_contacts_top),
    NEW(R.string.txt_facebook_contacts_new),
    RECENT(R.string.txt_facebook_contacts_recent),
    PAST(R.string.txt_facebook_contacts_past),
    FRIENDS_OF_FRIENDS(R.string.txt_facebook_contacts_friends_of_friends);

    final int labelResId;

    RecommendationType(int labelResId) {
        this.labelResId = labelResId;
    }
}
