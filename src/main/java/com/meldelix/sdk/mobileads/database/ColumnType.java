/*
 * Column types; createTable writes each name as-is, BOOLEAN as TINYINT(1).
 */
package com.meldelix.sdk.mobileads.database;

enum ColumnType {
    TEXT,
    INTEGER,
    NUMERIC,
    DOUBLE,
    BOOLEAN
}
