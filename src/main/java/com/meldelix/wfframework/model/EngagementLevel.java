/*
 * Names four engagement categories, including None; no behaviour attached.
 */
package com.meldelix.wfframework.model;

public enum EngagementLevel
{
    NewUser,
    LowEngagement,
    HighEngagement,
    None,
}
