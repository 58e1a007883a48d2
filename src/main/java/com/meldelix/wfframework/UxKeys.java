/*
 * String key tables for lonely UX messages, plus the sort field names.
 */
package com.meldelix.wfframework;

public final class UxKeys {
    /**
     * Named keys sit at indices 2 through 6, and the first two slots hold no named key.
     */
    public static final String[] lonelyUxKeys = { "", "", "lonely_ux_2", "lonely_ux_3", "lonely_ux_4", "lonely_ux_5", "lonely_ux_6" };
    /**
     * Same layout, but indices 5 and 6 use previous_opponent keys.
     */
    public static final String[] randomLonelyUxKeys = { "", "", "random_lonely_ux_2", "random_lonely_ux_3", "random_lonely_ux_4", "previous_opponent_lonely_ux_5", "previous_opponent_lonely_ux_6" };
    
    public static final String[] sortFieldNames = {"last_played", "skill", "pace", "defense"};
}
