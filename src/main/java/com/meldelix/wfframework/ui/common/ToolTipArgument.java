package com.meldelix.wfframework.ui.common;

/**
 * Arguments for ToolTipFragment
 * 
 */
public enum ToolTipArgument {
    /**
     * These names serve as both intent extra keys and fragment argument keys.
     */
    LaunchViewDimensions,
    ToolTipTitle,
    ToolTipDescription,
    ToolTipOrientation,
}
