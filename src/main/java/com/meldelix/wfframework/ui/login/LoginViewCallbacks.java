package com.meldelix.wfframework.ui.login;

/**
 * User actions from the login view, plus edits to the email and password fields.
 */
public interface LoginViewCallbacks {
	void onFacebookLogin();
	void onGwfLogin();
	void onBackPressed();
	void onRetry();
	void onCancel();

	void setLoginView(UserLoginView view);

	void onEmailChanged(String email);
	void onPasswordChanged(String password);
}
