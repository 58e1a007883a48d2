package com.meldelix.wfframework.ui.login;

/**
 * Shows the deauthorized notice queued by checkConnection.
 */
final class UserLoginFragment$5
        implements Runnable
{
    final UserLoginFragment fragment;

    @Override
    public final void run()
    {
        fragment.showDialog(LoginState.Deauthorized.ordinal());
    }

    UserLoginFragment$5(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
