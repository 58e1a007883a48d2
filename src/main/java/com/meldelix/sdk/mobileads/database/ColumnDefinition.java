/*
 * Holds one column's name, type and constraint words, which DatabaseHelper.createTable joins into
 * a clause such as "height INTEGER NOT NULL"; the two shorter constructors supply zero or one
 * constraint.
 */
package com.meldelix.sdk.mobileads.database;

final class ColumnDefinition {
    public String[] constraints;
    public String name;
    public ColumnType type;

    public ColumnDefinition(String str, ColumnType columnType) {
        this(str, columnType, new String[0]);
    }

    public ColumnDefinition(String str, ColumnType columnType, String str2) {
        this(str, columnType, new String[] { str2 });
    }

    public ColumnDefinition(String str, ColumnType columnType, String[] strArr) {
        this.name = str;
        this.type = columnType;
        this.constraints = strArr;
    }
}
