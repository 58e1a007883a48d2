package com.meldelix.wfframework.ui.login;

import com.meldelix.toybox.ServiceLocator;

/**
 * Loads preferences once the login view has been posted to.
 */
final class UserLoginFragment$1
        implements Runnable
{
    final UserLoginFragment fragment;

    @Override
    public final void run()
    {
        ServiceLocator.getPreferences().init();
    }

    UserLoginFragment$1(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
