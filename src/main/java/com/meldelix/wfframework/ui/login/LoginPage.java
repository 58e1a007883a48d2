/*
 * Lists the login screen's pages and display states, from Options to HideAll.
 */
package com.meldelix.wfframework.ui.login;

public enum LoginPage {
    Options,
    GwfLogin,
    Connecting,
    PickUsername,
    EnterPassword,
    RemoveProgress,
    HideAll
}
