/*
 * Host of a login fragment, told once through onLoginComplete when login succeeds.
 */
package com.meldelix.wfframework.ui.login;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface LoginListener extends DialogRegistrar {
    void onLoginComplete(BaseLoginFragment controller);
}
