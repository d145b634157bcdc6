/*
 * Starts and stops AppService from an Activity, and reports whether LocalDealer's UDP
 * broadcast/unicast is running. Starting first stops any running instance, then starts the service
 * again with the action code 1 and the given ip as extras.
 */
package com.solrovik;

import android.app.Activity;
import android.content.Intent;

import com.fenretor.service.AppService;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ToolUtil;
import com.hf.l.LocalDealer;

public class AppToolTemp {
	public static void startAppService(Activity act, String ip) {
		Intent intent = new Intent(act, AppService.class);
		// Stopping first means the start below begins from a stopped service and not a running
		// one.
		if (ToolUtil.isServiceRunning(AppService.class, act)) {
			boolean stopFlag = act.stopService(intent);
			LogUtil.i(AppToolTemp.class.getSimpleName(), "Service has alreay running ...., stop service ... " + stopFlag);
		}
		int actionService = 1;
		intent.putExtra("appServiceAction", actionService);
		intent.putExtra("ip", ip);
		act.startService(intent);
	}

	public static void stopAppService(Activity act) {
		Intent intent = new Intent(act, AppService.class);
		if (ToolUtil.isServiceRunning(AppService.class, act)) {
			boolean stopFlag = act.stopService(intent);
			LogUtil.i(act, " stop AppService ... " + stopFlag);
		}
	}

	public static boolean udpBroadunicastRunning() {
		return LocalDealer.udpBroadunicastRunning();
	}
}
