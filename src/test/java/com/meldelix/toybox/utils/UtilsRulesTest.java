/*
 * Checks rules of small helpers in this package, each test using inputs picked to hit an edge.
 * These are the top of the Base64 alphabet, a null hash field, a character ISO-8859-1 cannot map,
 * a time zone offset, a fixed seed, and empty or null text. The tests share no state.
 */
package com.meldelix.toybox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsRulesTest {

    @Test
    public void base64RefusesTextThatIsNotBase64() throws Exception {
        // 0xfb 0xff splits into the six-bit groups 62, 63 and 60, so the encoded text uses the
        // last two alphabet symbols plus padding.
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, Base64.decode(Base64.encode(new byte[] {(byte) 0xfb, (byte) 0xff})));
        try {
            // The space and the '!' are outside the alphabet, so decode must throw IOException;
            // fail() catches a decode that returns quietly.
            Base64.decode("not base64!");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void hashUtilFoldsFieldsAsResultTimes37PlusTheFieldHash() {
        // true adds 1, null adds 0, and a string adds its hashCode. 23 × 37 = 851 and
        // "bo".hashCode() = 98 × 31 + 111 = 3149, so the last call gives 4000.
        assertEquals(23 * 37 + 1, HashUtil.hash(23, true));
        assertEquals(23 * 37, HashUtil.hash(23, (Object) null));
        assertEquals(23 * 37 + "bo".hashCode(), HashUtil.hash(23, "bo"));
    }

    @Test
    public void sha1HexHashesTextWithACharacterOutsideTheBasicPlane() throws Exception {
        // The emoji is one unmappable character, so ISO-8859-1 gives it a single '?'.
        StringBuilder expected = new StringBuilder();
        // Each digest byte is printed as two lowercase hex digits, 40 characters for SHA-1, so
        // sha1Hex must match that case and width.
        for (byte b : MessageDigest.getInstance("SHA-1").digest("ann?@x.se".getBytes(StandardCharsets.ISO_8859_1))) {
            expected.append(String.format("%02x", b));
        }

        assertEquals(expected.toString(), HashUtils.sha1Hex("ann\uD83D\uDE00@x.se"));
    }

    @Test
    public void datesReadOffsetsAndWriteUtc() {
        Date date = DateUtils.parseDate("2012-03-01T13:34:56+01:00");

        // The +01:00 offset is removed, so 13:34:56 local time becomes 12:34:56 with a Z suffix.
        assertEquals("2012-03-01T12:34:56Z", DateUtils.formatDate(date));
        // Empty and unparseable text both give null rather than an exception.
        assertNull(DateUtils.parseDate(""));
        assertNull(DateUtils.parseDate("yesterday"));
    }

    @Test
    public void seededRandomRepeatsAndNeverGoesNegative() {
        SeededRandom a = new SeededRandom(42L);
        SeededRandom b = new SeededRandom(42L);
        // The same seed must give the same 1000 draws, and each draw must be zero or more.
        for (int i = 0; i < 1000; i++) {
            long next = a.nextLong();
            assertTrue(next >= 0);
            assertEquals(next, b.nextLong());
        }
    }

    @Test
    public void emailNeedsAUserAndADomain() {
        assertTrue(EmailValidator.isValid("sam@example.com"));
        assertFalse(EmailValidator.isValid("sam@"));
        assertFalse(EmailValidator.isValid(""));
        // null is answered with false rather than an exception.
        assertFalse(EmailValidator.isValid(null));
    }
}
