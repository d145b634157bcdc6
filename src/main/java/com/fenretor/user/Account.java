/*
 * Holds the signed-in user's details and keeps them as a properties file encrypted through DESUtil
 * under the app data directory. getSingle lazily builds one shared instance, first from that file
 * through readUserFromFS and otherwise empty. saveUserToFS writes the public fields as properties,
 * then encrypts the file in place with the fixed key. clearUserInfo deletes the file, while
 * clearUserInfoKeepUserName rewrites it with the credentials blanked but userName and sid kept.
 */
package com.fenretor.user;

import com.fenretor.AppConstants;
import com.fenretor.util.DESUtil;
import com.fenretor.util.LogUtil;
import com.fenretor.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Account {
	/**
	 * Shared instance for getSingle; no shown code resets it, so deleting or clearing the file
	 * leaves its fields unchanged.
	 */
	private static Account user;

	private static byte[] rawKeyData = "des_key_here".getBytes();
	private static String directoryPath = AppConstants.DATA_PACKAGE
			+ "user" + File.separator;
	/**
	 * Fixed input, so every method and every run resolves the same path, directoryPath + fileName.
	 */
	private static String fileName = MD5Util.md5("lsdUserFile");
	private static DESUtil ed = new DESUtil();

	public long sid;
	public String name="";
	public String phone="";
	public String imei="";
	public String email;
	public String userName;
	public int userId;
	public String password;
	/**是否记住密码*/
	public boolean isSave;
	public int loginStatus;
	public int findBackStatus;
	public int modifyPasswordStatus;
	public int compId;

	private Account() {
	}

	/**
	 * Reads the file only on the first call; later calls return the cached object even if the file
	 * has changed or been deleted.
	 */
	public static Account getSingle() {
		if (user == null) {
			user = readUserFromFS();
			if (user == null) {
				user = new Account();
			}
		}
		return user;
	}
	

	public static Account getNew() {
		return new Account();
	}

	public void saveUserToFS() {
		encryUserInfo();
	}

	/**
	 * Returns a new Account, never the shared one, or null when the file is missing, can't be
	 * decrypted or doesn't parse.
	 */
	public static Account readUserFromFS() {
		String userInfoStr = null;
		Account user = null;

		LogUtil.i(Account.class.getSimpleName(), "directoryPath:"
				+ directoryPath + ",fileName:" + fileName);

		File file = new File(directoryPath + fileName);
		if (!file.exists()) {
			LogUtil.i(Account.class.getSimpleName(),
					"readUserFromFS is null, file not exist...");
		} else {
			userInfoStr = DESUtil.decryString(rawKeyData, directoryPath
					+ fileName);

			if (userInfoStr != null) {
				Properties userInfoProp = new Properties();
				ByteArrayInputStream bais = new ByteArrayInputStream(
						userInfoStr.getBytes());
				try {
					userInfoProp.load(bais);
					user = new Account();
					user.password = userInfoProp.getProperty("password");
					user.userName = userInfoProp.getProperty("userName");
					// A missing userId or sid makes parseInt or parseLong throw
					// NumberFormatException, caught below, so the whole read yields null; a
					// missing isSave parses as false.
					user.userId = Integer.parseInt(userInfoProp.getProperty("userId"));
					user.name = userInfoProp.getProperty("name");
					user.phone = userInfoProp.getProperty("phone");
					user.isSave = Boolean.parseBoolean(userInfoProp.getProperty("isSave"));
					user.sid = Long.parseLong(userInfoProp.getProperty("sid"));
					user.email = userInfoProp.getProperty("email");

					LogUtil.d(Account.class,"readUserFromFS : userName: "
							+ user.userName + ",userId:" + user.userId+ ",name:" + user.name + ",phone:"
							+ user.phone + ",isSave:" + user.isSave+ ",sid:" + user.sid);
				} catch (IOException | NumberFormatException e) {
					LogUtil.i(Account.class.getSimpleName(),
							"readUserFromFS is null, IOException ...");
					e.printStackTrace();
					user = null;
				}
			} else {
				LogUtil.i(Account.class.getSimpleName(),
						"decryString is null ...");
				user = null;
			}
		}

		return user;
	}

	private boolean encryUserInfo() {
		Properties userProp = new Properties();
		userProp.put("userId", String.valueOf(userId));
		// Properties rejects null values, so userName, password, phone and name must be set before
		// saving; only email is mapped from null to empty.
		userProp.put("userName", userName);
		userProp.put("password", password);
		userProp.put("phone", phone);
		userProp.put("name", name);
		userProp.put("isSave", String.valueOf(isSave));
		userProp.put("sid", String.valueOf(sid));
		userProp.put("email", email==null?"":email);

		String filePath = directoryPath + fileName;
		try {
			File dir = new File(directoryPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
				userProp.store(out, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The properties were written as plain text; this call replaces the file with its
		// encrypted form, reading and writing the same path.
		DESUtil.encryString(rawKeyData, filePath, filePath);

		LogUtil.d(Account.class,"encryUserInfo : userName: "
						+ userName + ",userId:" + userId+ ",name:" + name + ",phone:"
						+ phone + ",isSave:" + isSave);

		return true;
	}

	public boolean clearUserInfo() {
		String filePath = directoryPath + fileName;
		File file=new File(filePath);
		boolean deleted=false;
		if (file.exists()) {
			// Returns false both when there was no file and when deletion fails.
			deleted=file.delete();
		}
		 return deleted;
	}

	public void clearUserInfoKeepUserName() {
		String filePath = directoryPath + fileName;
		File file = new File(filePath);
		if (!file.exists()) {
			// No such file or directory
		} else {
			String userInfoStr = DESUtil.decryString(rawKeyData, directoryPath + "/" + fileName);
			if (userInfoStr != null) {
				Properties userInfoProp = new Properties();
				ByteArrayInputStream bais = new ByteArrayInputStream(userInfoStr.getBytes());
				try {
					userInfoProp.load(bais);
					// Blanks the credentials and contact fields but keeps userName and sid, so a
					// later readUserFromFS gives the name with userId 0, and the empty isSave
					// reads back as false.
					userInfoProp.put("password", "");
					userInfoProp.put("userId", "0");
					userInfoProp.put("name", "");
					userInfoProp.put("phone", "");
					userInfoProp.put("isSave", "");
					userInfoProp.put("email", "");

					// 将Properties中的属性列表（键和元素对）写入输出流
					File dir = new File(directoryPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
						userInfoProp.store(out, "");
					}
					// written back encrypted, as readUserFromFS reads it
					DESUtil.encryString(rawKeyData, filePath, filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
