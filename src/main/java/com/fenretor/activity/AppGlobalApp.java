/*
 * Application subclass that initialises AppConstants with itself when the process starts and logs
 * termination and low-memory events to the log file.
 */
package com.fenretor.activity;

import android.app.Application;
import android.content.res.Configuration;

import com.fenretor.AppConstants;
import com.fenretor.util.LogFileUtil;

/**
 * app动态获取用
 * 
 */
public class AppGlobalApp extends Application {
	private AppGlobalApp me;

	@Override
	public void onCreate() {
		me = this;
		super.onCreate();
		// MainActivity.onStart calls init again on every start, so it runs more than once per
		// process.
		AppConstants.init(me);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LogFileUtil.info("AppGlobalApp....onTerminate...");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogFileUtil.info("AppGlobalApp....onLowMemory...");
	}
}
