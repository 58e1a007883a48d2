/*
 * Empty marker interface; implementers gain no methods from it.
 */
package com.meldelix.words_intl.ui.login;

public interface LoginEventMarker {
}
