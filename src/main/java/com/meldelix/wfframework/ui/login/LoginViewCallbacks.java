package com.meldelix.wfframework.ui.login;

/**
 * Actions of the login view's pages, taken by the login fragment.
 */
public interface LoginViewCallbacks {
	void onShowOptions();
	void onEmailSubmitted(UserLoginView sender);
	void onUsernameChosen(String name);
	void onUsernameCancelled();
	void onPasswordEntered(String password);
	void onPasswordCancelled();
	void onGwfLoginSelected();
	void onFacebookLoginSelected();
}
