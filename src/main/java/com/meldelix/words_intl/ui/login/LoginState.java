/*
 * Named states of the login screen flow, from options to password entry.
 */
package com.meldelix.words_intl.ui.login;

public enum LoginState {
    Options, GwfLogin, Connecting, PickUsername, EnterPassword, RemoveProgress, HideAll, GwfSyncEmail, GwfSyncPassword, IncorrectPassword;
}
