package com.meldelix.wfframework.ui.login;

import android.content.DialogInterface;

/**
 * Retry button of the no-network dialog. The check runs again and may post this dialog again.
 */
final class UserLoginFragment$4$2
        implements android.content.DialogInterface.OnClickListener
{
    final UserLoginFragment$4 parent;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // try again
        parent.fragment.checkConnection();
    }

    UserLoginFragment$4$2(UserLoginFragment$4 _pcls4)
    {
        parent = _pcls4;
    }
}
