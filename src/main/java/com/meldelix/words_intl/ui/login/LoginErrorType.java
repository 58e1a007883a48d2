/*
 * Dialog kinds; the tablet login fragment uses each ordinal as its dialog id.
 */
package com.meldelix.words_intl.ui.login;

enum LoginErrorType {
    FacebookAuthMethod, Upgrading, NoNetwork, Deauthorized, IncorrectPassword, BadEmail, Error, GWFSyncError;
}
