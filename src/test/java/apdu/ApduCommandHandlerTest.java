/*
 * Checks that ApduCommandHandler's payment code is 18 digits, repeats within one minute and
 * matches the HMAC recipe in expected for the current minute.
 */
package apdu;

import static org.junit.Assert.*;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApduCommandHandlerTest {

    /** Expected code: school code's last 4 digits + HmacSHA256(gid + minute) mod 10^14 as 14 digits. */
    public static String expected(String school, String gid, String key, long minute) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            BigInteger n = new BigInteger(1, mac.doFinal((gid + minute).getBytes("UTF-8")));
            // For example, school "10086" gives the prefix "0086", and the HMAC value modulo 10^14
            // is zero-padded to 14 digits, 18 digits in all.
            return school.substring(school.length() - 4) + String.format("%014d", n.mod(BigInteger.TEN.pow(14)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void codeIsStableWithinMinuteAndFollowsTheMinute() {
        ApduCommandHandler h = new ApduCommandHandler();
        long minute;
        String a, b;
        // Retries when the minute changes between reading it and the second fetch, so both codes
        // and the minute belong to the same minute.
        do {
            minute = System.currentTimeMillis() / 60000;
            a = h.fetchCode("10086", "g1", "k1").getCode();
            b = h.fetchCode("10086", "g1", "k1").getCode();
        } while (minute != System.currentTimeMillis() / 60000);
        assertTrue(a.matches("\\d{18}"));
        assertEquals(a, b);
        assertEquals(expected("10086", "g1", "k1", minute), a);
        // The next minute's expected code must differ, showing that the code depends on the
        // minute.
        assertNotEquals(a, expected("10086", "g1", "k1", minute + 1));
    }
}
