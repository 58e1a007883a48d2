package com.meldelix.toybox.utils;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) over byte arrays, used for the
 * encrypted config values and the user signature.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @throws IOException when the text is not valid Base64
     */
    public static byte[] decode(String text) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 text", e);
        }
    }
}
