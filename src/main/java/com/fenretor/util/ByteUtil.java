/*
 * Maps a signed byte to 0..255; for example, -1 becomes 255.
 */
package com.fenretor.util;

public class ByteUtil {
	/** signed byte to int */
	public static int signedByteToInt(byte b){
		return b & 0xff;
	}
}
