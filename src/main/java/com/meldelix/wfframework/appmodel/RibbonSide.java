/*
 * Selects which top corner NewFeatureManager.showRibbon anchors the ribbon to.
 */
package com.meldelix.wfframework.appmodel;

public enum RibbonSide
{
	Left, Right;
}
