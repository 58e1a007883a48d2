package com.meldelix.api;

/**
 * toString() returns the wire value sent as "filter", e.g. ALL gives "all", while name() still
 * gives "ALL".
 */
public enum PushNotification$FilterType {
    PRIMARY("primary"),
    GAME("game"),
    ALL("all");
    
    private String mName;

    private PushNotification$FilterType(String name) {
        this.mName = name;
    }

    @Override
    public final String toString() {
        return this.mName;
    }
}
