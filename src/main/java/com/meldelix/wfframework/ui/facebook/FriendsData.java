package com.meldelix.wfframework.ui.facebook;

import com.meldelix.wfframework.model.User;

import java.util.Map;

/**
 * Instance that holds the friend data for the FacebookContactsFragment.
 */
final class FriendsData {

    boolean dirty;
    boolean loading;

    // map useful for lookups by id of finding the known profiles
    Map<Long, User> profilesById;
    final FacebookContactsFragment fragment;

    Map<Long, String> namesById;
    Map<Long, String> avatarUrlsById;

    // the first (left) set of data
    Map<String, ContactHeader> itemsByName;

    // the second (right-side) set of data
    Map<String, ContactHeader> secondItemsByName;

    /**
     * Only the owning fragment is set here. Every map starts null, and dirty and loading start
     * false.
     */
    FriendsData(FacebookContactsFragment frag) {
        fragment = frag;
    }
}
