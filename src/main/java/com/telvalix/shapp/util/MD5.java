/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or "" if no MD5 MessageDigest
 * is available.
 */
package com.telvalix.shapp.util;

import java.security.MessageDigest;

public class MD5 {
	public static String md5(String str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		int i;
		StringBuffer buf = new StringBuffer();

		char[] chars = str.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int t = 0; t < chars.length; t++) {
			// Each char is narrowed to its low 8 bits; no charset encoding is used.
			bytes[t] = (byte) chars[t];
		}
		byte[] digest = md5.digest(bytes);
		for (byte b : digest) {
			i = b;
			// Bytes are made unsigned and padded to two digits: -1 becomes 255, written "ff", and
			// 5 is written "05".
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}
}
