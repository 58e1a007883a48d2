package com.meldelix.wfframework.ui.facebook;

/**
 * Enumeration used for the row types in the adapter.
 */
public enum RowType {
    Divider,
    Friend,
    No_Friends;

    /**
     * Ordinals double as adapter view type ids. An out-of-range ordinal returns null.
     */
    public static final RowType fromOrdinal(int ordinal) {
        for (RowType type : values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }

        return null;
    }
}
