/*
 * Checks PatternUtils on every ordered pair of distinct dots, 72 patterns in all. Each must
 * survive encoding to a string and back, and its hash must equal a SHA-1 computed here over the
 * UTF-8 bytes of that string.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PatternUtilsTest {

    /** A pattern survives string encoding, and its hash is the lowercase 40-hex SHA-1 of that string. */
    @Test
    public void patternStringRoundTripsAndHashIsSha1() throws Exception {
        for (int a = 0; a < 9; a++) {
            for (int b = 0; b < 9; b++) {
                // Pairs that repeat a dot are skipped.
                if (a == b) continue;
                List<LockPatternView.PatternCell> cells = PatternLockTest.cells(a, b);
                String encoded = PatternUtils.patternToString(cells);
                assertEquals(cells, PatternUtils.stringToPattern(encoded));
                StringBuilder hex = new StringBuilder();
                for (byte x : MessageDigest.getInstance("SHA-1").digest(encoded.getBytes(StandardCharsets.UTF_8))) {
                    // %02x pads each byte to two lowercase hex digits and formats negative bytes
                    // unsigned, so byte 10 gives "0a" and byte -1 gives "ff".
                    hex.append(String.format("%02x", x));
                }
                assertEquals(hex.toString(), PatternUtils.patternToHash(cells));
            }
        }
    }
}
