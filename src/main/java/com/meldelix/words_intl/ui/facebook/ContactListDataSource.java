/*
 * Data source type that ContactListAdapter reads; it adds no members to ContactDataSource.
 */
package com.meldelix.words_intl.ui.facebook;

import com.meldelix.wfframework.ui.facebook.ContactDataSource;

public interface ContactListDataSource extends ContactDataSource {

}
