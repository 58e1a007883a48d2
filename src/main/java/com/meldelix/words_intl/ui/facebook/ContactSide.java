/*
 * Picks which half of the contact data the adapter shows; Left is passed to the data source as
 * true.
 */
package com.meldelix.words_intl.ui.facebook;

public enum ContactSide {
	Left,
	Right
}
