/*
 * Host callback; ToolTipActivity finishes itself when onDone is called.
 */
package com.meldelix.wfframework.ui.common;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface ToolTipListener extends DialogRegistrar {
    void onDone();
}
