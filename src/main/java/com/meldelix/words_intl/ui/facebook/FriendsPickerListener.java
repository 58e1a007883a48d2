/*
 * Contact selection listener type for a friends picker; it declares nothing of its own.
 */
package com.meldelix.words_intl.ui.facebook;

import com.meldelix.wfframework.ui.facebook.ContactSelectionListener;

public interface FriendsPickerListener extends ContactSelectionListener {

}
