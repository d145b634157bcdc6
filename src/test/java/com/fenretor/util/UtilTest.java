/*
 * Checks the file and text utilities (DES files, log files, hex, MD5 and phone numbers) and
 * WifiAdmin's broadcast address, using a Robolectric Wi-Fi manager.
 */
package com.fenretor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void desEncryptsInPlaceAndOnlyTheKeyDecrypts() throws Exception {
		File f = File.createTempFile("des", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "userName=abc\n".getBytes("UTF-8"));
		byte[] key = "des_key_here".getBytes();

		DESUtil.encryString(key, f.getPath(), f.getPath());
		// The 13-byte text pads to two 8-byte DES blocks, 16 bytes in all.
		assertEquals(16, f.length());
		assertEquals("userName=abc\n", DESUtil.decryString(key, f.getPath()));
		// A wrong key or a missing file gives null, not an exception.
		assertNull(DESUtil.decryString("otherkey".getBytes(), f.getPath()));
		assertNull(DESUtil.decryString(key, f.getPath() + ".missing"));
	}

	@Test
	public void logMessagesOfOneSecondAreAllKept() throws Exception {
		// Both messages must be found across the log files, so a second write within the same
		// second does not replace the first.
		LogFileUtil.error("first;");
		LogFileUtil.error("second;");
		StringBuilder all = new StringBuilder();
		for (File f : new File(com.fenretor.AppConstants.LOG_PATH).listFiles()) {
			all.append(new String(Files.readAllBytes(f.toPath())));
		}
		assertTrue(all.toString(), all.indexOf("first;") >= 0 && all.indexOf("second;") >= 0);
	}

	@Test
	public void hexAndMd5() {
		// Bytes print as uppercase hex, and parsing accepts lowercase.
		assertEquals("FE00000201", HexUtil.bytesToHexString(new byte[] { (byte) 0xfe, 0, 0, 2, 1 }));
		assertArrayEquals(new byte[] { (byte) 0xfd, 0, 1, 5 }, HexUtil.hexStringToBytes("fd000105"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
	}

	@Test
	public void phoneNumbers() {
		// A valid number here has 11 digits and starts with 1.
		assertTrue(ToolUtil.isPhoneNumber("13800000001"));
		assertFalse(ToolUtil.isPhoneNumber("23800000001"));
		assertFalse(ToolUtil.isPhoneNumber("1380000000"));
		assertFalse(ToolUtil.isPhoneNumber("1380000000a"));
	}

	@Test
	public void broadcastIpOfTheDhcpLease() {
		Context ctx = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo stores addresses little-endian, with the first octet in the low byte.
		dhcp.ipAddress = 192 | (168 << 8) | (1 << 16) | (23 << 24); // 192.168.1.23, little-endian
		dhcp.netmask = 0x00ffffff; // 255.255.255.0
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		assertEquals("192.168.1.255", new WifiAdmin(ctx).getBroadcastIp());
	}
}
