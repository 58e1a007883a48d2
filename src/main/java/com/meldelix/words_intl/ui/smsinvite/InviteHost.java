/*
 * A contact click listener that can also toggle selecting all contacts and send the invites.
 */
package com.meldelix.words_intl.ui.smsinvite;

import com.meldelix.wfframework.ui.gameslist.ContactClickListener;

public interface InviteHost extends ContactClickListener {
    void toggleSelectAll();
    void sendInvites();

}
