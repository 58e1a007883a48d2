/*
 * Goal kinds for line items. Declaration order matters because LineItem's comparator sorts by
 * ordinal: Percentage, then Absolute, then Unlimited.
 */
package com.meldelix.sdk.mobileads.model;

public enum GoalType {
    Percentage("PERCENTAGE"),
    Absolute("ABSOLUTE"),
    Unlimited("UNLIMITED"),
    ;
    private String label;

    private GoalType(final String label) {
        this.label = label;
    }

    /**
     * Null or unlisted labels fall back to Unlimited.
     */
    public static GoalType fromLabel(String label) {
        GoalType result = Unlimited; // Default.
        for (GoalType goalType : values()) {
            if (goalType.label.equals(label)) {
                result = goalType;
                break;
            }
        }
        return result;
    }
}
