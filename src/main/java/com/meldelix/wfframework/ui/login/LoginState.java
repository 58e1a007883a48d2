/*
 * Lists the login screen states: progress, errors, username and password prompts, and Facebook
 * auth.
 */
package com.meldelix.wfframework.ui.login;

public enum LoginState {

    Progress, Upgrading, NoNetwork, PasswordNotSet, Error,
    Deauthorized, UsernameTooLong, UsernameTaken,
    ChooseUsername, Password, FacebookAuthMethod
}
