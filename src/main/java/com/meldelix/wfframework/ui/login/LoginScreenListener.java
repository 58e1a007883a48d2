package com.meldelix.wfframework.ui.login;

/**
 * LoginListener that also receives the UserLoginFragment and screen start and stop events.
 */
public interface LoginScreenListener extends LoginListener {
    void setLoginFragment(UserLoginFragment controller);

    void onScreenStarted();

    void onScreenStopped();
}
