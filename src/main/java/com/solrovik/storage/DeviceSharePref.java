/*
 * Stores each device's record in AppSharePref under its MAC as "name#type#deviceId". The getters
 * split the record on '#' and fall back to defaults when it is missing or cannot be parsed. The
 * single instance is created lazily without synchronization.
 */
package com.solrovik.storage;

import android.app.Activity;

import com.fenretor.AppSharePref;
import com.solrovik.MeltetroConstants;

public class DeviceSharePref {
	private static DeviceSharePref instance;

	private DeviceSharePref() {
		
	}

	public static DeviceSharePref getInstance() {
		if(instance == null) {
			instance = new DeviceSharePref();
		}

		return instance;
	}	

	public String getDeviceInfo(Activity act, String mac) {
		String deviceInfo = AppSharePref.getInstance(act).getString(mac, null);
    	return deviceInfo;
	}

	public String getDeviceName(Activity act, String mac) {
		// If nothing is stored, the MAC itself serves as the name.
		String deviceName = mac;
		String deviceInfo = getDeviceInfo(act, mac);
		if(deviceInfo != null) {
			try {
				// A name that contains '#' is cut at its first '#', and the type and id fields
				// read by the other getters shift along with it.
				deviceName = deviceInfo.split("#")[0];
			} catch(Exception e) {
			}
		}
		return deviceName;
	}

	public int getDeviceType(Activity act, String mac) {
		int deviceType = MeltetroConstants.DEVICE_TYPE_DEFAULT;
		String deviceInfo = getDeviceInfo(act, mac);
		if(deviceInfo != null) {
			try {
				// For "Lamp#1#7" this gives 1. A missing field or a bad number leaves
				// DEVICE_TYPE_DEFAULT (-1).
				deviceType = Integer.parseInt(deviceInfo.split("#")[1]);
			} catch(Exception e) {
			}
		}
		return deviceType;
	}

	public int getDeviceId(Activity act, String mac) {
		// Stays 0 when there is no record or the third field cannot be parsed.
		int deviceId = 0; 
		String deviceInfo = getDeviceInfo(act, mac);
		if(deviceInfo != null) {
			try {
				deviceId = Integer.parseInt(deviceInfo.split("#")[2]);
			} catch(Exception e) {
			}
		}
		return deviceId;
	}

	// Stored as "name#type#deviceId"
	public void save(Activity act, String mac, String name, int deviceType, int deviceId) {
		// For example, save(act, mac, "Lamp", 1, 7) stores "Lamp#1#7".
		String deviceInfo = name +"#"+ deviceType + "#"+ deviceId;
		AppSharePref.getInstance(act).save(mac, deviceInfo);
	}

	public void delete(Activity act, String mac) {
		// Removes the whole record, so all three getters return their defaults afterwards.
		AppSharePref.getInstance(act).removeKey(mac);
	}		
}
