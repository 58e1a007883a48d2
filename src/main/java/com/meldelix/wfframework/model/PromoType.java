/*
 * Maps promotion type strings to enum constants. getValue returns a constant's string, and
 * fromValue returns NONE for null, empty or unknown input.
 */
package com.meldelix.wfframework.model;

public enum PromoType {
    XPROMO_OFFER("xpromo_offer"),
    XPROMO_REWARD("xpromo_reward") ,
    OLD_VERSION("old_version"),
    SET_PASSWORD("set_password"),
    RATE_IN_APP_STORE("rate_in_app_store_prompt"),
    FACEBOOK_CONNCTED("facebook_connected"),
    OLD_OS_VERSION("old_os_version"),
    SURVEY("survey"),
	MERGE_FAILURE("merge_failure"),
    NONE("");

    private String value;

    PromoType(String type) {
        this.value = type;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * The comparison ignores case, so "SURVEY" and "survey" both return SURVEY. RATE_IN_APP_STORE
     * matches only the full "rate_in_app_store_prompt".
     */
    public final static PromoType fromValue(String value) {
        if (value == null || value.equals("")) {
            return NONE;
        }
        PromoType[] types = PromoType.values();
        for (PromoType type : types) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
