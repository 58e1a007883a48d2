package com.meldelix.wfframework.ui.common;

/**
 * Told when the tooltip view is clicked anywhere on its area.
 */
public interface ToolTipClickListener {
    void onClick();
}
