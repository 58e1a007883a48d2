/*
 * Keys for header bar logos, backgrounds and side-menu images; ResourceValues stores an int for
 * each key once it is set.
 */
package com.meldelix.wfframework;

public enum HeaderResource implements ResourceKey
{
	ActivityHeaderBarLogo,
	ActivityHeaderBarBackground,
	FacebookActivityHeaderBarLogo,
	FacebookActivityHeaderBarBackground,
	ActivityHeaderSideMenuBackground,
	ActivityHeaderSideMenuIcon,
}
