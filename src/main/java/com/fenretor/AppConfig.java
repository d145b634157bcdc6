/*
 * Reads application settings from the classpath resource /assets/config.properties into one shared
 * static Properties object, loaded once when the class is first used. Each getter reads a single
 * key from that object, so the resource has been loaded before any getter returns. String getters
 * either fall back to an empty string or return null when the key is absent. Numeric and boolean
 * getters start from a fixed default and keep it whenever the value is missing or cannot be
 * parsed. Parse failures are only printed and never reach the caller.
 */
package com.fenretor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
	/**
	 * Filled once by the static initializer below and only read afterwards; every getter shares
	 * it.
	 */
	static Properties prop = new Properties();
	
	static {
		try (InputStream is = AppConfig.class.getResourceAsStream("/assets/config.properties")) {
			prop.load(is);
		} catch (IOException e) {
			// On a read failure the properties may stay empty, so the getters fall back to their
			// defaults.
			e.printStackTrace();
		}
	}

	public  static String getLogPrefix() {
		return prop.getProperty("LOG_PREFIX", "");
	}
	
	public static String getDbName() {
		return prop.getProperty("DB_NAME", "");
	}
	
	public static int getDBVersion() {
		// A missing key gives null, and Integer.parseInt(null) throws NumberFormatException, which
		// is caught here; for example, absent or "abc" both yield 1.
		String tmp = prop.getProperty("DB_VERSION");
		int val = 1;
		try {
			val = Integer.parseInt(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public static boolean isDebug() {
		String tmp = prop.getProperty("DEBUG");
		boolean flag = false;
		try {
			// Boolean.parseBoolean does not throw: null or any text other than "true" in any
			// letter case gives false, so the catch never changes the result.
			flag = Boolean.parseBoolean(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	public static int getAgingTime() {
		String tmp = prop.getProperty("AGING_TIME");
		// Stays 1800000 unless AGING_TIME parses as an int.
		int time = 1800000;
		try {
			time = Integer.parseInt(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static int getRequestTimeout() {
		String tmp = prop.getProperty("REQUEST_TIMEOUT");
		int timeout = 5000;
		try {
			timeout = Integer.parseInt(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeout;
	}
	
	public static String getWebAppContext1() {
		return prop.getProperty("WEB_APP_CONTEXT_1", "");
	}
	
	public static String getWebAppContext2() {
		return prop.getProperty("WEB_APP_CONTEXT_2", "");
	}
	
	public static String getWebAppContext3() {
		return prop.getProperty("WEB_APP_CONTEXT_3", "");
	}
	
	public static String getWebAppContext4() {
		return prop.getProperty("WEB_APP_CONTEXT_4", "");
	}
	
	public static String getWebAppContext5() {
		return prop.getProperty("WEB_APP_CONTEXT_5", "");
	}
	
	public static String getTCPHost() {
		return prop.getProperty("TCP_HOST", "");
	}
	
	public static int getTCPPort() {
		// Port stays 0 when TCP_PORT is absent or not an integer; the web and upgrade port getters
		// below follow the same rule.
		int port = 0;
		try {
			port = Integer.parseInt(prop.getProperty("TCP_PORT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return port;
	}
	
	public static String getAppWebHost() {
		return prop.getProperty("APP_WEB_HOST", "");
	}
	
	public static int getAppWebPort() {
		int port = 0;
		try {
			port = Integer.parseInt(prop.getProperty("APP_WEB_PORT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return port;
	}
	
	public static String getUpgradeHost() {
		return prop.getProperty("UPGRADE_HOST", "");
	}
	
	public static int getUpgradePort() {
		int port = 0;
		try {
			port = Integer.parseInt(prop.getProperty("UPGRADE_PORT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return port;
	}
	
	public static String getAfterGuideActivityName() {
		// No default here: this and the following string getters return null when their key is
		// missing.
		return prop.getProperty("AFTER_GUIDE_ACTIVITY");
	}
	
	public static String getOpenDeviceL2data() {
		return prop.getProperty("OPEN_DEVICE_L2DATA");
	}
	
	public static String getCloseDeviceL2data() {
		return prop.getProperty("CLOSE_DEVICE_L2DATA");
	}
	
	public static String getOpenDeviceSerialData() {
		return prop.getProperty("OPEN_DEVICE_SERIAL_DATA");
	}
	
	public static String getCloseDeviceSerialData() {
		return prop.getProperty("CLOSE_DEVICE_SERIAL_DATA");
	}
	
	public static String getMainPageActivity() {
		return prop.getProperty("MAIN_PAGE_ACTIVITY");
	}
	
	public static String getLoginActivity() {
		return prop.getProperty("LOGIN_ACTIVITY");
	}
	
	public static String getHFClientId() {
		return prop.getProperty("HF_CLIENT_ID");
	}
	
	public static int getDeviceUDPPort() {
		// Unlike the other ports, this one falls back to 38899 rather than 0.
		int port = 38899;
		try {
			port = Integer.parseInt(prop.getProperty("DEVICE_UDP_PORT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return port;
	}
	
	public static boolean getHeartBeatFlag() {
		boolean heartBeatFlag = false;
		try {
			heartBeatFlag = Boolean.parseBoolean(prop.getProperty("HEART_BEAT_FLAG"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return heartBeatFlag;
 	}
	
	public static String getPackageName() {
		return prop.getProperty("PACKAGE_NAME");
	}
}
