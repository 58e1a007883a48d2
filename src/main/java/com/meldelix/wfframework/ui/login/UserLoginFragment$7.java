package com.meldelix.wfframework.ui.login;

import android.content.DialogInterface;

/**
 * OK listener for the login error dialog; an AlertDialog button closes the dialog by itself, so
 * nothing more is done here.
 */
final class UserLoginFragment$7
        implements android.content.DialogInterface.OnClickListener
{
    final UserLoginFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {

    }

    UserLoginFragment$7(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
