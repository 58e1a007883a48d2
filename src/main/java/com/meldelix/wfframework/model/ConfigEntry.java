/*
 * Pairs a configuration key with a typed value. getPrefixedKey puts "config" in front of the
 * stored key, so the key "Volume" becomes "configVolume".
 */
package com.meldelix.wfframework.model;

public class ConfigEntry<Type> {

    private final String key;           // excluding prefix
    protected final Type value;

    public ConfigEntry(String key, Type value) {
        super();
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getPrefixedKey() {
        return "config" + key;
    }

    public final Type getValue() {
        return value;
    }

}
