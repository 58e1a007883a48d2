/*
 * Collects string attributes for one association record. The constructor stores the attribute
 * name, and each setter adds or overwrites one key and returns the builder for chaining.
 * getAttributes returns the live map, so setters called later still change it.
 */
package com.meldelix.sdk.mobileads.tracking;

import java.util.HashMap;
import java.util.Map;

public final class AssociateBuilder {

    private HashMap<String, String> attributes = new HashMap<String, String>();

    public AssociateBuilder(String attribute) {
        addAttribute("attribute", attribute);
    }

    private AssociateBuilder addAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public final AssociateBuilder setKingdom(String value) {
        return addAttribute("kingdom", value);
    }

    public final AssociateBuilder setPhylum(String value) {
        return addAttribute("phylum", value);
    }

    public final AssociateBuilder setClassName(String value) {
        return addAttribute("class", value);
    }

    public final AssociateBuilder setFamily(String value) {
        return addAttribute("family", value);
    }

    public final AssociateBuilder setValueOne() {
        return addAttribute("value1", Integer.toString(1));
    }

    /**
     * Device time in whole seconds: 123456789 ms becomes "123456".
     */
    public final AssociateBuilder setClientTimestamp() {
        return addAttribute("clientDeviceTs",
                String.valueOf(System.currentTimeMillis() / 1000L));
    }

    final Map<String, String> getAttributes() {
        return attributes;
    }

}
