/*
 * Stand-in for the placeholder part of the (obfuscated) Spring copy that com.torrevio was written
 * against: org.springframework.beans.factory.config.PropertyPlaceholderConfigurer with its nested
 * PlaceholderResolver, as torrevio DefaultPlaceholderResolver implements it. The real spring-beans
 * class has no such nested type, and no method a(String). Only the resolver type is called.
 */
package org.springframework.beans.factory.config;

public class PropertyPlaceholderConfigurer {
    /** Turns a text holding a placeholder into the resolved text. */
    public interface PlaceholderResolver {
        String a(String placeholderName);
    }
}
