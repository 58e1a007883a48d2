/*
 * Declares one callback that receives the Contact a user clicked.
 */
package com.meldelix.wfframework.ui.gameslist;

import com.meldelix.toybox.contacts.Contact;

public interface ContactClickListener {

	void onContactClicked(final Contact contact);

}
