package com.meldelix.wfframework.ui.login;

/**
 * Shows the upgrade dialog, then onLoginReady, which dismisses that same dialog.
 */
final class UserLoginFragment$2
        implements Runnable
{
    final UserLoginFragment fragment;

    @Override
    public final void run()
    {
        fragment.showDialog(LoginState.Upgrading.ordinal());
        fragment.onLoginReady();
    }

    UserLoginFragment$2(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
