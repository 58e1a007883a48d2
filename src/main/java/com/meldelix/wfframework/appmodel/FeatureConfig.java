/*
 * Limits for one feature, filled by NewFeatureManager.load; a zero in any field makes
 * isFeatureActive false.
 */
package com.meldelix.wfframework.appmodel;

final class FeatureConfig
{
	int expiresAt;
	int maxImpressions;
	int maxUses;
	final NewFeatureManager owner;
	FeatureConfig(NewFeatureManager paramNewFeatureManager)
	{
		this.owner = paramNewFeatureManager;
	}
}
