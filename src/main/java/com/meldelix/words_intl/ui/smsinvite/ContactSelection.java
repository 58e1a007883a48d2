/*
 * A contact list data source that also tracks which contacts are chosen for invites and whether to
 * show the random-opponent header.
 */
package com.meldelix.words_intl.ui.smsinvite;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;

public interface ContactSelection extends ContactListDataSource {
    boolean isSelected(Contact contact);
    void selectContact(Contact contact);
    void deselectContact(Contact contact);
    boolean shouldShowRandomOpponentHeader();
}
