/*
 * Three row kinds for the contact list, each tied to the layout resource inflated for it. An
 * adapter reports a row kind as its ordinal and maps the ordinal back here.
 */
package com.meldelix.words_intl.ui.gameslist;

import com.meldelix.words_intl.R;

enum ContactRowType {
    Empty(R.layout.wffwk_contact_list_no_contacts),
    Divider(R.layout.wffwk_contact_list_divider),
    Entry(R.layout.wffwk_contact_list_item);
    
    private int layoutRes;

    private ContactRowType(int res) {
        this.layoutRes = res;
    }

    public final int getLayoutRes() {
        return this.layoutRes;
    }

    /**
     * Maps a view-type ordinal back to its constant; any ordinal outside the three returns null.
     */
    public static final ContactRowType fromOrdinal(int ordinal) {
        if (ordinal == Divider.ordinal()) {
            return Divider;
        }
        if (ordinal == Entry.ordinal()) {
            return Entry;
        }
        if (ordinal == Empty.ordinal()) {
            return Empty;
        }
        return null;
    }
}
