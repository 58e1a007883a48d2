package com.meldelix.wfframework.ui.login;

import com.meldelix.toybox.facebook2.LifecycleCallback;

/**
 * LoginListener that also takes the UserLoginFragment's requests: a Facebook login, a restart of
 * the login, the account sync when the Facebook user is unknown, and a declined connection.
 */
public interface LoginScreenListener extends LoginListener {
    void requestFacebookLogin(BaseLoginFragment controller, LifecycleCallback callback);

    void startLogin();

    void onFacebookUserNotFound(UserLoginFragment controller);

    void onConnectionDeclined();

    void onHelpClicked();
}
