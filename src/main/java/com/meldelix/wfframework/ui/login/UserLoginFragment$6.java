package com.meldelix.wfframework.ui.login;

import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.NewFeatureManager;

/**
 * Callback for the player reload started in onCreate. The progress dialog is dismissed on both
 * success and error, but new-feature data is loaded only after a successful load.
 */
final class UserLoginFragment$6
        implements Callback
{
    final UserLoginFragment fragment;

    @Override
    public final void onSuccess(Object data)
    {
        fragment.dismissDialog(LoginState.Progress.ordinal());
        NewFeatureManager.getInstance().load();
    }

    @Override
    public final void onError(ErrorCode errCode, String errMessage)
    {
        fragment.dismissDialog(LoginState.Progress.ordinal());
    }

    UserLoginFragment$6(UserLoginFragment userloginfragment)
    {
        fragment = userloginfragment;
    }
}
