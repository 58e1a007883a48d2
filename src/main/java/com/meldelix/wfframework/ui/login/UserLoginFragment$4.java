package com.meldelix.wfframework.ui.login;

import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.WFApplication;

/**
 * Builds the no-network dialog directly rather than through showDialog. The title, message and
 * button texts match createDialog's NoNetwork case, and the app name is filled into the message.
 */
final class UserLoginFragment$4
        implements Runnable
{
    final UserLoginFragment fragment;

    @Override
    public final void run()
    {
        (new android.app.AlertDialog.Builder(fragment.getActivity())).setTitle(fragment.getStringResource(StringIds.no_network_title)).
        setMessage(String.format(fragment.getStringResource(StringIds.no_network_message), new Object[] {
            WFApplication.getShortAppName(fragment.getSafeContext())
        })).setPositiveButton(fragment.getStringResource(StringIds.no_network_retry), new UserLoginFragment$4$2(this)).setNegativeButton(fragment.getStringResource(StringIds.no_network_cancel), new UserLoginFragment$4$1(this)).create().show();
    }

    UserLoginFragment$4(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
