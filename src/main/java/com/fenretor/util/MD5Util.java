/*
 * Hashes text with MD5. The checked exceptions are wrapped as unchecked, since MD5 and UTF-8 are
 * required on every Java platform.
 */
package com.fenretor.util;

import java.security.MessageDigest;

public class MD5Util {

	/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return HexUtil.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
