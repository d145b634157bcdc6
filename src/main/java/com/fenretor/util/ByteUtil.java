package com.fenretor.util;

public class ByteUtil {
	/** signed byte to int */
	public static int signedByteToInt(byte b){
		return (int)b & 0xff;
	}
}
