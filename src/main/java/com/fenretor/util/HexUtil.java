/*
 * Converts between byte arrays and hex text.
 */
package com.fenretor.util;

public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Two upper-case hex digits per byte. */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask removes b's sign extension; for example, byte 0xAB (-85) gives the nibbles
			// 0xA and 0xB, so "AB".
			sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}

	/** The bytes of a hex string, two digits per byte, either letter case. */
	public static byte[] hexStringToBytes(String hex) {
		// An odd-length string loses its last character.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}
}
