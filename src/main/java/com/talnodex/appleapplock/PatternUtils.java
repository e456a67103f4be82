/*
 * Converts lock patterns on a three-column grid to and from a compact string with one byte per
 * cell holding row * 3 + column. It also hashes that string with SHA-1 into lowercase hex.
 */
package com.talnodex.appleapplock;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class PatternUtils {

	// convert an encoded pattern string into a List<LockPatternView.PatternCell> object
	static public List<LockPatternView.PatternCell> stringToPattern(String string) {
		List<LockPatternView.PatternCell> result = ListUtils.newList();
		try {
			byte[] bytes = string.getBytes("utf-8");
			for (byte b : bytes) {
				// Reverses the encoding in patternToString: byte 5 gives row 5 / 3 = 1 and column
				// 5 % 3 = 2.
				result.add(LockPatternView.PatternCell.of(b / 3, b % 3));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	// convert a List<LockPatternView.PatternCell> object to an encoded pattern string
	static public String patternToString(List<LockPatternView.PatternCell> pattern) {
		String result;
		if (pattern == null) {
			// A null pattern encodes as the empty string, which stringToPattern turns back into an
			// empty list.
			result = "";
		} else {
			int patternSize = pattern.size();

			byte[] res = new byte[patternSize];
			for (int i = 0; i < patternSize; i++) {
				LockPatternView.PatternCell cell = pattern.get(i);
				res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
			}
			try {
				result = new String(res, "utf-8");
			} catch (UnsupportedEncodingException e) {
				result = "";
			}
		}

		return result;
	}

	// convert a List<LockPatternView.PatternCell> pattern object to a hash string
	static public String patternToHash(List<LockPatternView.PatternCell> pattern) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			digest.update(patternToString(pattern).getBytes("utf-8"));
			byte[] hash = digest.digest();
			// Signum 1 keeps the number non-negative. The width 20 << 1 = 40 pads leading zeros,
			// so a digest starting with a zero byte still gives 40 hex digits. On either exception
			// the empty string is returned.
			BigInteger bi = new BigInteger(1, hash);
			result = String.format((Locale) null, "%0" + (hash.length << 1) + "x", bi).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
}
