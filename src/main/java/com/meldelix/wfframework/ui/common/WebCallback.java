/*
 * Callbacks for a changed time value and for completion.
 */
package com.meldelix.wfframework.ui.common;

public interface WebCallback {
    void onTimeChanged(long time);
    void onDone();
}
