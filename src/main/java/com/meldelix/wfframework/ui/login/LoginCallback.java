package com.meldelix.wfframework.ui.login;

/**
 * Actions of the account-sync form: cancel, or submit an email and password.
 */
public interface LoginCallback {
    void onCancel();
    void onSubmit(String emailAddress, String password);
}
