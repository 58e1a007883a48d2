/*
 * Collects the string attributes of one counter event. The counter name is stored at construction.
 * Each setter puts one key, replacing any earlier value, and returns the builder for chaining.
 * getAttributes returns the live map rather than a copy.
 */
package com.meldelix.sdk.mobileads.tracking;

import java.util.HashMap;
import java.util.Map;

public final class CountBuilder {

    private HashMap<String, String> attributes = new HashMap<String, String>();

    public CountBuilder(String counter) {
        addAttribute("counter", counter);
    }

    private CountBuilder addAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public final CountBuilder setKingdom(String value) {
        return addAttribute("kingdom", value);
    }

    public final CountBuilder setPhylum(String value) {
        return addAttribute("phylum", value);
    }

    public final CountBuilder setClassName(String value) {
        return addAttribute("class", value);
    }

    public final CountBuilder setFamily(String value) {
        return addAttribute("family", value);
    }

    public final CountBuilder setGenus(String value) {
        return addAttribute("genus", value);
    }

    /**
     * Numbers are stored as decimal text, so setValue(1500) stores "1500".
     */
    public final CountBuilder setValue(long value) {
        return addAttribute("value", Long.toString(value));
    }

    /**
     * Seconds since the epoch, with the remainder dropped: 123456789 ms becomes "123456".
     */
    public final CountBuilder setClientTimestamp() {
        return addAttribute("clientDeviceTs",
                String.valueOf(System.currentTimeMillis() / 1000L));
    }

    final Map<String, String> getAttributes() {
        return attributes;
    }

}
