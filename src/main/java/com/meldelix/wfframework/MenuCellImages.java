/*
 * Resource keys for menu section header tabs and menu cell backgrounds.
 */
package com.meldelix.wfframework;

/**
 * type-safe Enum based access to keys for menu cell images.
 * 
 */
public enum MenuCellImages implements ResourceKey {
	SectionHeaderTabBackgroundLeft,
	SectionHeaderTabBackgroundRight,
	/**
	 * Cell background keys are named for a cell's place in a list, First, Middle, Last or Only,
	 * with tab, social-media and dashboard variants.
	 */
	MenuCellBackground_First,
	MenuCellBackground_FirstLeftTab,
	MenuCellBackground_FirstRightTab,
	MenuCellBackground_Middle,
	MenuCellBackground_SocialMedia,
	MenuCellBackground_SocialMediaStates,
	MenuCellBackground_Last,
	MenuCellBackground_Last_ConnectDashboard,
	MenuCellBackground_DashboardLast,
	MenuCellBackground_Only,
	MenuCellBackground_OnlyLeftTab,
	MenuCellBackground_OnlyRightTab
}
