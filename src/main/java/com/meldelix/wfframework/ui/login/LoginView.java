package com.meldelix.wfframework.ui.login;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Host of the account-sync screen: it receives the cancel, or the submitted email and password.
 */
public interface LoginView extends DialogRegistrar {
    void onCancel();

    void onSubmit(String emailAddress, String password);
}
