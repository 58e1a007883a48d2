package com.meldelix.wfframework.ui.login;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * View-side hooks for a wrong password and for a titled login error.
 */
public interface LoginView extends DialogRegistrar {
    void onIncorrectPassword();

    void onLoginError(String title, String message);
}
