/*
 * Builds the local SQLite schema for ad data: the helper opens "mobileads.sqlite" at schema
 * version 112, and onCreate and onUpgrade both run createTables, which passes each table's
 * ColumnDefinition array to createTable. createTable turns the definitions into one CREATE TABLE
 * IF NOT EXISTS statement per table. onUpgrade first drops every name listed in
 * TableNames.TABLE_NAMES, so that list and the tables built in createTables must stay in step, or
 * a table survives an upgrade with its old columns.
 */
package com.meldelix.sdk.mobileads.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // A null factory gives the default cursor factory; raising 112 makes the next open run
        // onUpgrade, which discards all stored rows.
        super(context, "mobileads.sqlite", null, 112);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        createTables(sQLiteDatabase);
    }

    private static void createTables(SQLiteDatabase sQLiteDatabase) {
        // ad_slots is keyed by name; each w2e column is nullable and is NULL when an insert leaves
        // it out.
        createTable(sQLiteDatabase, "ad_slots", new ColumnDefinition[] { new ColumnDefinition("name", ColumnType.TEXT, new String[] { "NOT NULL", "PRIMARY KEY" }),
                new ColumnDefinition("height", ColumnType.INTEGER, "NOT NULL"),
                new ColumnDefinition("width", ColumnType.INTEGER, "NOT NULL"),
                new ColumnDefinition("rotationCap", ColumnType.INTEGER), new ColumnDefinition("rotationInterval", ColumnType.INTEGER),
                new ColumnDefinition("type", ColumnType.INTEGER), new ColumnDefinition("interstitialCloseDelay", ColumnType.NUMERIC),
                new ColumnDefinition("loadTimeout", ColumnType.NUMERIC), new ColumnDefinition("w2eReward", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eRewardClaim", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eRewardClaimSignature", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eProviderPayload", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eProviderPayloadSignature", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eLocalizationMap", ColumnType.TEXT, "DEFAULT NULL"),
                new ColumnDefinition("w2eActivityId", ColumnType.TEXT, "DEFAULT NULL") });
        // line_items is keyed by its integer id, and most scheduling and capping columns are NOT
        // NULL.
        createTable(sQLiteDatabase, "line_items", new ColumnDefinition[] { new ColumnDefinition("id", ColumnType.INTEGER, new String[] { "NOT NULL", "PRIMARY KEY" }),
                new ColumnDefinition("name", ColumnType.TEXT, "NOT NULL"), new ColumnDefinition("type", ColumnType.TEXT),
                new ColumnDefinition("priority", ColumnType.INTEGER, "NOT NULL"), new ColumnDefinition("goalType", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("goal", ColumnType.INTEGER), new ColumnDefinition("cpm", ColumnType.INTEGER),
                new ColumnDefinition("advertiser", ColumnType.TEXT), new ColumnDefinition("startTime", ColumnType.NUMERIC, "NOT NULL"),
                new ColumnDefinition("endTime", ColumnType.NUMERIC, "NOT NULL"), new ColumnDefinition("impressionCap", ColumnType.INTEGER, "NOT NULL"),
                new ColumnDefinition("impressionCount", ColumnType.INTEGER, "NOT NULL"),
                new ColumnDefinition("deliveryPacingType", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("userFrequencyCapCount", ColumnType.INTEGER, "NOT NULL"),
                new ColumnDefinition("userFrequencyCapPeriod", ColumnType.INTEGER, "NOT NULL") });
        // No key here: one row per recorded impression, holding epoch milliseconds from
        // Date.getTime() in MobileAdsDao, so a line item can have many rows.
        createTable(sQLiteDatabase, "line_item_impression_times",
                new ColumnDefinition[] { new ColumnDefinition("lineItemId", ColumnType.INTEGER, "NOT NULL"), new ColumnDefinition("impression_time", ColumnType.INTEGER, "NOT NULL") });
        // Link table between slot names and line item ids, with no constraints, so the schema
        // itself permits duplicate pairs; MobileAdsDao deletes links before inserting them.
        createTable(sQLiteDatabase, "ad_slots_line_items",
                new ColumnDefinition[] { new ColumnDefinition("adSlotName", ColumnType.TEXT), new ColumnDefinition("lineItemId", ColumnType.INTEGER) });
        // weight is declared DOUBLE, which SQLite stores with REAL affinity; offlineServeable
        // becomes TINYINT(1).
        createTable(sQLiteDatabase, "creatives", new ColumnDefinition[] { new ColumnDefinition("id", ColumnType.INTEGER, new String[] { "NOT NULL", "PRIMARY KEY" }),
                new ColumnDefinition("type", ColumnType.TEXT, "NOT NULL"), new ColumnDefinition("redirect", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("weight", ColumnType.DOUBLE, "NOT NULL"), new ColumnDefinition("duration", ColumnType.INTEGER),
                new ColumnDefinition("startTime", ColumnType.NUMERIC, "NOT NULL"),
                new ColumnDefinition("endTime", ColumnType.NUMERIC, "NOT NULL"), new ColumnDefinition("providerId", ColumnType.TEXT),
                new ColumnDefinition("offlineServeable", ColumnType.BOOLEAN, "NOT NULL"),
                new ColumnDefinition("trackingUrl", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("adSlotOverrides", ColumnType.TEXT) });
        // Link table from line items to creatives, unconstrained like ad_slots_line_items.
        createTable(sQLiteDatabase, "line_items_creatives",
                new ColumnDefinition[] { new ColumnDefinition("lineItemId", ColumnType.INTEGER), new ColumnDefinition("creativeId", ColumnType.INTEGER) });
        // contents has no key column; MobileAdsDao finds a row by creativeId together with
        // payload.
        createTable(sQLiteDatabase, "contents", new ColumnDefinition[] { new ColumnDefinition("subtype", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("height", ColumnType.INTEGER), new ColumnDefinition("width", ColumnType.INTEGER),
                new ColumnDefinition("bitrate", ColumnType.INTEGER), new ColumnDefinition("payload", ColumnType.TEXT),
                new ColumnDefinition("payloadType", ColumnType.TEXT), new ColumnDefinition("payloadBaseUrl", ColumnType.TEXT),
                new ColumnDefinition("publisherId", ColumnType.TEXT), new ColumnDefinition("zoneId", ColumnType.TEXT),
                new ColumnDefinition("creativeId", ColumnType.INTEGER), new ColumnDefinition("isCachedLocally", ColumnType.BOOLEAN),
                new ColumnDefinition("localContentPath", ColumnType.TEXT) });
        // Rows are matched on the four NOT NULL claim and signature columns, which together act as
        // the identity MobileAdsDao uses for update and delete.
        createTable(sQLiteDatabase, "incentivized_credit", new ColumnDefinition[] { new ColumnDefinition("adSlotName", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("w2eRewardClaim", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("w2eRewardClaimSignature", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("w2eProviderPayload", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("w2eProviderPayloadSignature", ColumnType.TEXT, "NOT NULL"),
                new ColumnDefinition("notificationCount", ColumnType.INTEGER) });
    }

    // Any version change drops every table and recreates the schema.
    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        String[] strArr = TableNames.TABLE_NAMES;
        int length = strArr.length;
        for (int i3 = 0; i3 < length; i3++) {
            // Each name goes through DatabaseUtils.sqlEscapeString, which wraps it in single
            // quotes; IF EXISTS lets a fresh or partly built database upgrade without error.
            sQLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %s; ", new Object[] { DatabaseUtils.sqlEscapeString(strArr[i3]) }));
        }
        // Recreating after the drops leaves empty tables matching the current definitions.
        createTables(sQLiteDatabase);
    }

    /**
     * Builds the column list by joining "name TYPE constraints" clauses with commas, then runs one
     * CREATE TABLE IF NOT EXISTS; an existing table of that name is left unchanged even if its
     * columns differ.
     */
    private static void createTable(SQLiteDatabase sQLiteDatabase, String str, ColumnDefinition[] columnDefinitionArr) {
        StringBuilder stringBuilder = new StringBuilder();
        for (ColumnDefinition columnDefinition : columnDefinitionArr) {
            // Adds the separator before every clause but the first, so the list has no leading or
            // trailing comma.
            if (stringBuilder.length() != 0) {
                stringBuilder.append(",");
            }
            // BOOLEAN is written as TINYINT(1), which SQLite gives INTEGER affinity; every other
            // type is emitted as its enum name, e.g. NUMERIC.
            String str2 = ColumnType.BOOLEAN == columnDefinition.type ? "TINYINT(1)" : columnDefinition.type.name();
            StringBuilder stringBuilder2 = new StringBuilder();
            // Each constraint gets a leading space: {"NOT NULL","PRIMARY KEY"} yields " NOT NULL
            // PRIMARY KEY", and an empty array yields nothing, giving "rotationCap INTEGER".
            for (String str3 : columnDefinition.constraints) {
                stringBuilder2.append(" " + str3);
            }
            stringBuilder.append(columnDefinition.name + " " + str2 + stringBuilder2.toString());
        }
        // Example: line_items_creatives produces "CREATE TABLE IF NOT EXISTS line_items_creatives
        // (lineItemId INTEGER,creativeId INTEGER);". The table name is concatenated unquoted.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + stringBuilder.toString() + ");");
    }
}
