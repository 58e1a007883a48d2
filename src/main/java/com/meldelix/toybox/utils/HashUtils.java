package com.meldelix.toybox.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class provides hash-related utility methods
 */
public final class HashUtils {

    /**
     * Computes a SHA1 hash of a String encoded as ISO-8859-1.
     * 
     * @param value -- value to compute the hash over
     * @return -- hash result as a 40-character lowercase hex String.
     */
    public static String sha1Hex(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes each character as one byte (unmappable chars become '?'), but a
        // surrogate pair becomes a single byte, so the encoded length is used.
        final byte[] valueBytes = value.getBytes("iso-8859-1");
        digest.update(valueBytes, 0, valueBytes.length);
        final byte[] sha1hash = digest.digest();
        final StringBuffer buf = new StringBuffer();
        for (int n = 0; n < sha1hash.length; n++) {
            // The byte is sign-extended before the shift, so the mask is needed to keep one nibble
            // in 0..15.
            int halfbyte = (sha1hash[n] >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice per byte, high nibble first: 0xAB gives "ab". 20 digest bytes
            // give 40 characters.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                }
                else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = sha1hash[n] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
    
    /**
     * This method reads the contents of the InputStream to a byte array and returns it.
     * 
     * @param is -- InputStream to be read
     * @return -- byte array containing the contents of the InputStream, or null.
     */
    public static byte[] readStreamBytes(final InputStream is) {
        // Returns null for a null stream or on any read error. The stream is never closed here;
        // the caller keeps ownership of it.
        byte[] bytes = null;
        if (is != null) {
           
            bytes = null;
            // Read stream into a generic byte array
            final ByteArrayOutputStream baos = new  ByteArrayOutputStream();
            try {
                // Reads one byte per call until read() returns -1.
                for (int byteInt = is.read(); byteInt >= 0; byteInt = is.read()) {
                    baos.write(byteInt);
                }
                baos.flush();
            } catch (IOException e) {
                bytes = null;
                return null;
            }
            bytes = baos.toByteArray();
        }
        return bytes;
    }
}
