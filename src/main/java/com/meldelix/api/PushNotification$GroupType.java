package com.meldelix.api;

/**
 * toString() returns the wire value sent as "group", e.g. MARKETING gives "marketing".
 */
public enum PushNotification$GroupType {
    MARKETING("marketing"),
    TRANSACTIONAL("transactional");
    
    private String mName;

    private PushNotification$GroupType(String name) {
        this.mName = name;
    }

    @Override
    public final String toString() {
        return this.mName;
    }
}
