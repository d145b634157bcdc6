/*
 * Encrypts a whole file into another file, or decrypts a file into a UTF-8 string, building a
 * fresh DES cipher for each call. Both read the entire input into memory first. Neither throws:
 * errors are printed instead.
 */
package com.fenretor.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over files. The key is the first 8 bytes of the given key data.
 */
public class DESUtil {

	public DESUtil() {
	}

	private static Cipher cipher(byte[] key, int mode) throws Exception {
		// DESKeySpec uses the first 8 bytes of key and throws when there are fewer; the callers
		// turn that into a printed error.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}

	private static byte[] read(String path) throws Exception {
		InputStream is = new FileInputStream(path);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Encrypts the file srcPath into destPath; both may be the same file, since the source is read
	 * completely first. Failures are printed and leave destPath as it was.
	 */
	public static void encryString(byte[] key, String srcPath, String destPath) {
		try {
			// PKCS5 padding always adds 1 to 8 bytes, so a 13-byte file becomes 16 bytes and a
			// 16-byte file becomes 24.
			byte[] data = cipher(key, Cipher.ENCRYPT_MODE).doFinal(read(srcPath));
			FileOutputStream fos = new FileOutputStream(destPath);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The decrypted text of the file, or null when it cannot be read or decrypted. */
	public static String decryString(byte[] key, String path) {
		try {
			// Decrypted data whose padding does not check out throws, so such input ends as null.
			return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(read(path)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
