/*
 * Saves an Account, reads it back after TestSupport.restartProcess and clears it, checking the
 * file on disk along the way. The file lives in Account's private directoryPath under the MD5 of
 * "lsdUserFile", found here by reflection.
 */
package com.fenretor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenretor.util.DESUtil;
import com.fenretor.util.MD5Util;
import com.meltetro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The saved account, DES-encrypted, across restarts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static File accountFile() throws Exception {
		Field dir = Account.class.getDeclaredField("directoryPath");
		dir.setAccessible(true);
		return new File((String) dir.get(null), MD5Util.md5("lsdUserFile"));
	}

	/** On a fresh start, saves 13800000001 / secret with user id 7 and sid 99. */
	private static Account saved() {
		TestSupport.freshStart();
		Account user = Account.getNew();
		user.userName = "13800000001";
		user.password = "secret";
		user.userId = 7;
		user.sid = 99L;
		user.saveUserToFS();
		return user;
	}

	@Test
	public void saveReadClearRoundTrip() throws Exception {
		saved();

		byte[] file = Files.readAllBytes(accountFile().toPath());
		// The file holds no plain field names, so its contents are not stored as plain text.
		assertFalse(new String(file, "ISO-8859-1").contains("userName"));

		TestSupport.restartProcess();
		Account read = Account.getSingle();
		assertEquals("13800000001", read.userName);
		assertEquals("secret", read.password);
		assertEquals(7, read.userId);
		assertEquals(99L, read.sid);

		// The first clear removes the saved user and returns true; a second finds nothing and
		// returns false.
		assertTrue(read.clearUserInfo());
		assertNull(Account.readUserFromFS());
		assertFalse(read.clearUserInfo());
	}

	@Test
	public void clearKeepsTheUserNameAndABadFileReadsAsNoUser() throws Exception {
		saved().clearUserInfoKeepUserName();
		TestSupport.restartProcess();
		Account read = Account.getSingle();
		assertEquals("13800000001", read.userName);
		// The kept record has an empty password and user id 0.
		assertEquals("", read.password);
		assertEquals(0, read.userId);

		String path = accountFile().getPath();
		// A record with empty numbers, encrypted in place, reads as no user rather than throwing.
		Files.write(accountFile().toPath(), "userName=x\nuserId=\nsid=\n".getBytes());
		DESUtil.encryString("des_key_here".getBytes(), path, path);
		assertNull(Account.readUserFromFS());
	}
}
