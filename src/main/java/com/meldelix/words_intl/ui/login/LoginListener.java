package com.meldelix.words_intl.ui.login;

/**
 * Events of the phone login view (UserLoginViewPhone), taken by its login fragment.
 */
public interface LoginListener {
    void onGwfLoginSelected();

    void onFacebookLoginSelected();

    void onHelpSelected();

    void updateLoginState();

    void onEmailContinue(UserLoginViewPhone sender);

    void onUsernameContinue(String username);

    void onUsernameCancel();

    void onPasswordResume(String password);

    void onPasswordBack();

    void onSyncEmailEntered(String email);

    void onSyncAccepted();

    void onSyncDeclined();

    void onSyncBack();
}
