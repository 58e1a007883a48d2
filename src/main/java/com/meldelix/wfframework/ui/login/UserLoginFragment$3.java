package com.meldelix.wfframework.ui.login;

/**
 * Returns to the password entry page after a blank password.
 */
final class UserLoginFragment$3
        implements Runnable
{
    final UserLoginFragment fragment;

    @Override
    public final void run()
    {
        fragment.onIncorrectPassword();
    }

    UserLoginFragment$3(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
