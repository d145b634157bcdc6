/*
 * Holds static settings and shared app state that other classes read and write directly. The
 * configured fields get their values when the class loads and again in init. init must run with
 * the Application before anything reads DATA_PACKAGE, LOG_PATH or ERROR_NETWORK_TIMEOUT, since
 * those stay null until then. As its last steps it binds the AppSharePref singleton and records
 * whether a network is available.
 */
package com.fenretor;

import android.app.Activity;
import android.app.Application;

import com.fenretor.activity.MainActivity;
import com.fenretor.util.ResUtil;

import java.io.File;

/**
 * Process-wide settings and state. The settings come from AppConfig; init fills the ones that need
 * the application (folders under its files dir, texts from its resources).
 */
public class AppConstants {

	public static String AFTER_GUIDE_ACTIVITY = AppConfig.getAfterGuideActivityName();

	public static String MAIN_PAGE_ACTIVITY = AppConfig.getMainPageActivity();

	public static String LOGIN_ACTIVITY = AppConfig.getLoginActivity();

	public static String LOG_PREFIX = AppConfig.getLogPrefix();

	public static int DEVICE_UDP_PORT = AppConfig.getDeviceUDPPort();

	public static boolean HEART_BEAT_FLAG = AppConfig.getHeartBeatFlag();

	/** There is no upgrade server: an empty url makes the splash skip the upgrade check. */
	public static String UPGRADE_CHECK_URL = null;

	/** Folder of the app's own data (the saved account), ending in a separator. */
	public static String DATA_PACKAGE;

	/** Folder of the log files, ending in a separator. */
	public static String LOG_PATH;

	/** Toast text for a connect timeout. */
	public static String ERROR_NETWORK_TIMEOUT;

	/** The activity in front. */
	public static Activity APP_ACTIVITY;

	/**
	 * LocalDealer takes this screen's handler for LAN answers, and drops those answers while this
	 * is null.
	 */
	public static MainActivity APP_MAIN_ACTIVITY;

	/** Time of the last switch operation on a device (ms). */
	public static long DEVICE_OPERATE_TIME;

	/** Set once a network call failed; the second back press then ends the process. */
	public static boolean EXIST_ERROR = false;

	/** Set when the user cancelled a loading tip; the next back press only clears it. */
	public static boolean LOADING_TIP_DISMISS_NOW = false;

	/**
	 * AppTool.checkNetwork writes this on every call, so it holds the latest result, and false
	 * before any check.
	 */
	public static boolean NETWORK_ACCESSABLE = false;

	public static boolean SPLASH_FINISHED = false;

	public static void init(Application application) {
		AFTER_GUIDE_ACTIVITY = AppConfig.getAfterGuideActivityName();
		MAIN_PAGE_ACTIVITY = AppConfig.getMainPageActivity();
		LOGIN_ACTIVITY = AppConfig.getLoginActivity();
		LOG_PREFIX = AppConfig.getLogPrefix();
		DEVICE_UDP_PORT = AppConfig.getDeviceUDPPort();
		HEART_BEAT_FLAG = AppConfig.getHeartBeatFlag();

		// With files dir <files>, the two folders become <files>/data/ and <files>/log/, each
		// ending in a separator.
		String files = application.getFilesDir().getAbsolutePath() + File.separator;
		DATA_PACKAGE = folder(files + "data" + File.separator);
		LOG_PATH = folder(files + "log" + File.separator);
		// Null when the app has no string resource of that name.
		ERROR_NETWORK_TIMEOUT = ResUtil.getString(application, "error_network_timeout");

		AppSharePref.getInstance(application);
		AppTool.checkNetwork(application);
	}

	/**
	 * Creates the folder and any parents and returns the path unchanged, whether or not mkdirs
	 * succeeded.
	 */
	private static String folder(String path) {
		new File(path).mkdirs();
		return path;
	}
}
