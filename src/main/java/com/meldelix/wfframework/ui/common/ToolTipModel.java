/*
 * Everything ToolTipView.bind reads: the arrow placement array, both texts and the orientation
 * code.
 */
package com.meldelix.wfframework.ui.common;

public interface ToolTipModel {
    int[] getDimensions();
    String getTitle();
    String getDescription();
    int getOrientation();
}
