/*
 * Gathers device and network helpers: a connectivity check with an optional prompt, the Wi-Fi MAC,
 * a phone-number format check, a running-service lookup and stack-trace text. The prompt builds on
 * AppTool.checkNetwork and AppAlertDialog, so it also updates AppConstants.NETWORK_ACCESSABLE.
 */
package com.fenretor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenretor.AppTool;
import com.fenretor.ui.AppAlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ToolUtil {

	/**
	 * True when a network is connected. Otherwise a dialog asks to open the network settings
	 * (confirm) or to leave the screen (cancel), and false is returned.
	 */
	public static boolean checkNetworkWithDialog(final Activity act) {
		if (AppTool.checkNetwork(act)) {
			return true;
		}
		// The button labels come from the btn_confirm_cancel string, which AppAlertDialog splits
		// on its comma.
		AppAlertDialog.show(act, ResUtil.getString(act, "msg_open_network"),
				ResUtil.getString(act, "btn_confirm_cancel"), new AppAlertDialog.DialogInvoker() {
					@Override
					public void doInvoke(DialogInterface dialog, int btndex) {
						if (btndex == DialogInterface.BUTTON_POSITIVE) {
							act.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
						// Either button finishes the activity; after confirm, the wireless
						// settings screen is started before the finish.
						act.finish();
					}
				});
		return false;
	}

	public static String getLocalMacAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Null when there is no connection info.
		return info == null ? null : info.getMacAddress();
	}

	/** A mainland China mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String phone) {
		// matches needs the whole string to fit, so "1" followed by exactly ten digits passes,
		// while a leading + or any space fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isServiceRunning(Class<?> clz, Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match is on the full class name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (clz.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the active network is a mobile one. */
	public static boolean is3G(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getExceptionTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// flush pushes the printed trace into the StringWriter before it is read.
		pw.flush();
		return sw.toString();
	}
}
