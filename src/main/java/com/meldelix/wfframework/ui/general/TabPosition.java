package com.meldelix.wfframework.ui.general;

/**
 * NoTabs makes SectionHeader.setSelectedTab hide both selected backgrounds.
 */
public enum TabPosition
{
	/**
	 * Used to deactivate all tabs.
	 */
	NoTabs,
	/**
	 * Used to indicate that the left tab is active.
	 */
	LeftTab,
	/**
	 * Used to indicate that the right tab is active.
	 */
	RightTab
}
