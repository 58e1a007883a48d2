/*
 * Every table onUpgrade drops before recreating the schema, eight names.
 */
package com.meldelix.sdk.mobileads.database;

interface TableNames {
    public static final String[] TABLE_NAMES = new String[] { "ad_slots", "line_items", "creatives", "contents", "ad_slots_line_items", "line_items_creatives",
            "line_item_impression_times", "incentivized_credit" };
}
