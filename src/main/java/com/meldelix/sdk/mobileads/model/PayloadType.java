/*
 * Lists the two payload formats with their string forms; fromString matches them
 * case-insensitively, and null or unrecognised text becomes URL.
 */
package com.meldelix.sdk.mobileads.model;

public enum PayloadType {
    HTML("HTML"),
    URL("URL");

    public static PayloadType fromString(String val){
        for(PayloadType p : PayloadType.values()) {
            if (p.value!=null && p.value.equalsIgnoreCase(val))
                return p;
        }
        return URL;
    }

    private final String value;

    private PayloadType(String val) { value = val; }

    public final String getValue(){ return value; }
}
