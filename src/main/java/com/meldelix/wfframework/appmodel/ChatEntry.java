package com.meldelix.wfframework.appmodel;

/**
 * One "key,value" pair of the recent game-source list that storeSetting keeps.
 */
public final class ChatEntry {
    public final String key;
    public final String value;

    public ChatEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
