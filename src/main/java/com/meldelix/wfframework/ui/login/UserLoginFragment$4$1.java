package com.meldelix.wfframework.ui.login;

import android.content.DialogInterface;

/**
 * Cancel button of the no-network dialog; the host is told the connection was declined.
 */
final class UserLoginFragment$4$1
        implements android.content.DialogInterface.OnClickListener
{
    final UserLoginFragment$4 parent;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
       parent.fragment.retryConnection();
    }

    UserLoginFragment$4$1(UserLoginFragment$4 _pcls4)
    {
        parent = _pcls4;
    }
}
