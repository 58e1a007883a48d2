package com.meldelix.wfframework.ui.login;

import com.meldelix.toybox.facebook2.LifecycleCallback;
import com.meldelix.wfframework.ui.base.DialogRegistrar;

/**
 * Host of a login fragment. BaseLoginFragment casts its host to this type.
 */
public interface LoginListener extends DialogRegistrar {
    void onLoginFinished(BaseLoginFragment controller);

    void onLoginDismissed();

    void onLoginFragmentReady(BaseLoginFragment controller, LifecycleCallback callback);
}
