package com.talnodex.appleapplock;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class PatternUtils {

	// convert an encoded pattern string into a List<LockPatternView.Cell> object
	static public List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = ListUtils.newList();
		try {
			byte[] bytes = string.getBytes("utf-8");
			for (byte b : bytes) {
				result.add(LockPatternView.Cell.of(b / 3, b % 3));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	// convert a List<LockPatternView.Cell> object to an encoded pattern string
	static public String patternToString(List<LockPatternView.Cell> pattern) {
		String result;
		if (pattern == null) {
			result = "";
		} else {
			int patternSize = pattern.size();

			byte[] res = new byte[patternSize];
			for (int i = 0; i < patternSize; i++) {
				LockPatternView.Cell cell = pattern.get(i);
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

	// convert a List<LockPatternView.Cell> pattern object to a hash string
	static public String patternToHash(List<LockPatternView.Cell> pattern) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			digest.update(patternToString(pattern).getBytes("utf-8"));
			byte[] hash = digest.digest();
			BigInteger bi = new BigInteger(1, hash);
			result = String.format((Locale) null, "%0" + (hash.length << 1) + "x", bi).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
}
