package com.meldelix.wfframework.ui.login;

/**
 * Outcome of a login step: success, or an error with a title and message.
 */
public interface LoginCallback {
    void onSuccess();
    void onError(String title, String message);
}
