/*
 * Maps the lowercase action strings found in promotion data to enum constants. NONE is the
 * fallback for null, empty or unrecognized values.
 */
package com.meldelix.wfframework.model;

public enum ActionType {
    OPEN_URL("open_url"),
    OPEN_FB_FRIENDS("open_fb_friends"),
    BROWSER_VIEW("browser_view"),
    SILENT_URL("silent_url"),
    COLLECT_REWARD("collect_reward"),
    PLAY_OR_INSTALL_URL("play_or_install_url"),
    NONE("");

    private String value;

    ActionType(String value) {
        this.value = value;
    }

    /**
     * Matches by a linear scan that ignores case, so "OPEN_URL" and "Open_Url" both yield
     * OPEN_URL.
     */
    public final static ActionType fromValue(String value) {
        if (value == null || value.equals("")) {
            return NONE;
        }
        ActionType[] types = ActionType.values();
        for (ActionType type : types) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
