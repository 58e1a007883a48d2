package com.meldelix.wfframework.ui.common;

/**
 * Supplies a tooltip's dimension array and its title.
 */
public interface ToolTipContentSource {

    abstract int[] getDimensions();
    
    abstract String getTitle();

}
