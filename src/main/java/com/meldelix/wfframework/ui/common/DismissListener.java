/*
 * A dialog registrar that also receives a single onDone notification.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface DismissListener extends DialogRegistrar {
    void onDone();
}
