package com.ixnezo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyCrypt {

	/**
	 * MD5 digest of the first len bytes of data.
	 */
	public static byte[] encodeByMd5(byte[] data, int len) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data, 0, len);
		return md5.digest();
	}

	/**
	 * Upper-case hex text of the bytes, two digits each.
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder();
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs.append('0');
			hs.append(stmp);
		}
		return hs.toString().toUpperCase();
	}
}
