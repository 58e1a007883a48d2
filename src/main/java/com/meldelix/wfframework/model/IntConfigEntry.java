/*
 * Specializes ConfigEntry to Integer values and adds nothing else.
 */
package com.meldelix.wfframework.model;

public final class IntConfigEntry extends ConfigEntry<Integer> {
    public IntConfigEntry(String key, Integer value) {
        super(key, value);
    }
}
