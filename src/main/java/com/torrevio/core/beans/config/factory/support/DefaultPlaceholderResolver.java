/*
 * Resolves a string containing a placeholder by substituting a value from lookupValue, which
 * subclasses override; the base lookup yields nothing, so input comes back unchanged.
 */
package com.torrevio.core.beans.config.factory.support;

import android.util.Log;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class DefaultPlaceholderResolver implements PropertyPlaceholderConfigurer.PlaceholderResolver {
    // Replaces the span from the first "${" to the last "}" with the looked-up value
    @Override
    public final String a(final String placeholderName) {
        final StringBuilder resolved = new StringBuilder(placeholderName);

        final String PLACE_HOLDER_PREFIX = "${";
        final String PLACE_HOLDER_SUFFIX = "}";

        final int start_index = placeholderName.indexOf(PLACE_HOLDER_PREFIX);
        if (start_index != -1) {
            final int end_index = placeholderName.lastIndexOf(PLACE_HOLDER_SUFFIX);
            if (end_index != -1) {
                // For "a${x}b" start_index is 1 and end_index 4, so the key is "x"; if
                // lookupValue("x") gives "1", the span from index 1 through 4 becomes "1",
                // yielding "a1b".
                final String placeholder = resolved.substring(start_index + PLACE_HOLDER_PREFIX.length(), end_index);
                final String value_replacer = lookupValue(placeholder);
                if (value_replacer != null) {
                    resolved.replace(start_index, end_index + PLACE_HOLDER_SUFFIX.length(), value_replacer);
                } else {
                    // A missing value only logs an error; the input is returned as is.
                    Log.e("DefaultPlaceholderResolver", "Placeholder not found: " + placeholder);
                }
            }
        }

        return resolved.toString();
    }

    // Subclasses supply placeholder values; none by default
    public String lookupValue(final String key) {
        return null;
    }
}
