/*
 * TermsOfServiceFragment calls these on its host: onError after the error alert, onDone after
 * acceptance.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface TermsCallback extends DialogRegistrar {
    void onError();
    void onDone();
}
