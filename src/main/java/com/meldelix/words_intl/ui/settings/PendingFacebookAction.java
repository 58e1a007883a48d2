/*
 * Records which Facebook step awaits a result; None means nothing is pending.
 */
package com.meldelix.words_intl.ui.settings;

enum PendingFacebookAction {
    Login,
    Logout,
    None;
}
