/*
 * Wraps android.util.Log and prefixes every tag with AppConstants.LOG_PREFIX. Each level has one
 * overload that takes a string tag and one that takes an object, whose runtime class's simple name
 * becomes the tag.
 */
package com.fenretor.util;

import android.util.Log;

import com.fenretor.AppConstants;

public class LogUtil {

	/**
	 * Constant true, so every call below reaches Log; setting it false silences all of these
	 * wrappers.
	 */
	private static final boolean DEBUG = true;

	public static void v(Object obj, String msg) {
		if (DEBUG) {
			if (obj != null) {
				// Unlike the other object overloads, the verbose one uses the prefix alone as the
				// tag, without the class name.
				Log.v(AppConstants.LOG_PREFIX,  msg);
			} else {
				// A null object gives an empty tag with no prefix.
				Log.v("", msg);
			}
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(AppConstants.LOG_PREFIX + tag, msg);
		}
	}
	
	public static void d(Object obj, String msg) {
		if (DEBUG) {
			if (obj != null) {
				Log.d(AppConstants.LOG_PREFIX + obj.getClass().getSimpleName(), msg);
			} else {
				Log.d("", msg);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(AppConstants.LOG_PREFIX + tag, msg);
		}
	}

	public static void i(Object obj, String msg) {
		if (DEBUG) {
			if (obj != null) {
				Log.i(AppConstants.LOG_PREFIX + obj.getClass().getSimpleName(), msg);
			} else {
				Log.i("", msg);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(AppConstants.LOG_PREFIX + tag, msg);
		}
	}

	public static void w(Object obj, String msg) {
		if (DEBUG) {
			if (obj != null) {
				Log.w(AppConstants.LOG_PREFIX + obj.getClass().getSimpleName(), msg);
			} else {
				Log.w("", msg);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(AppConstants.LOG_PREFIX + tag, msg);
		}
	}

	public static void e(Object obj, String msg) {
		if (DEBUG) {
			if (obj != null) {
				Log.e(AppConstants.LOG_PREFIX + obj.getClass().getSimpleName(), msg);
			} else {
				Log.e("", msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(AppConstants.LOG_PREFIX + tag, msg);
		}
	}

}
