/*
 * Produces lowercase hex MD5 strings. The String overload encodes with the platform default
 * charset and hands the bytes to the byte overload, which hashes them and formats each digest byte
 * through toHex. Null or empty input, or a missing MD5 provider, gives null.
 */
package com.lanmera.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	// 把byte转化成2位16进制数
	private static String toHex(byte b) {
		int n = b;

		if (n < 0) {
			// Maps a negative byte to its unsigned value, e.g. -1 gives 128 + 127 = 255, written
			// "ff".
			n = 128 + (b & 0x7F);
		}
		// Pads single hex digits to two places, e.g. 10 becomes "0a", so 16 bytes always give 32
		// characters.
		String s = n < 16 ? "0" : "";
		return s + Integer.toHexString(n).toLowerCase();
	}

	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		return md5(str.getBytes());
	}

	// 计算字节数组的md5码，转成32位的小写字符串
	public static String md5(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		md.update(data, 0, data.length);
		byte[] encryData = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < encryData.length; i++) {
			sb.append(toHex(encryData[i]));
		}
		return sb.toString();
	}

}
