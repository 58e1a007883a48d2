package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for Tooltip specific images.
 * 
 */
public enum ToolTipImages implements ResourceKey {
	/**
	 * One constant per arrow corner; ordinals follow the listed order.
	 */
	ToolTipArrowUpperLeft,
	ToolTipArrowUpperRight,
	ToolTipArrowLowerLeft,
	ToolTipArrowLowerRight
}
