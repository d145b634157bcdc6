/*
 * Reads the current network state into AppConstants, and logs the user out by clearing the Account
 * and stopping AppService.
 */
package com.fenretor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenretor.service.AppService;
import com.fenretor.user.Account;

public class AppTool {

	/**
	 * True when a network is connected. The answer is also kept in AppConstants.NETWORK_ACCESSABLE.
	 */
	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean flag = info != null && info.isConnected();
		AppConstants.NETWORK_ACCESSABLE = flag;
		return flag;
	}

	/**
	 * Logout: the saved login is removed from the file and from memory, and the app service that
	 * queries the cloud is stopped.
	 */
	public static void quit(Activity act) {
		Account user = Account.getSingle();
		user.clearUserInfo();
		user.userName = null;
		user.password = null;
		// The Intent names only the class, so stopService has no effect when AppService is not
		// running.
		act.stopService(new Intent(act, AppService.class));
	}
}
