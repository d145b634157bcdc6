/*
 * Keeps the MACs of deleted devices as one comma-terminated string under the key deletedDeviceMacs
 * in AppSharePref. save appends a MAC and delete removes it. The single instance is created lazily
 * without synchronization.
 */
package com.solrovik.storage;

import android.app.Activity;

import com.fenretor.AppSharePref;

public class DeletedDeviceSharePref {
	private static DeletedDeviceSharePref instance;
	private static String DELETED_DEVICE_MACS = "deletedDeviceMacs"; 

	private DeletedDeviceSharePref() {
		
	}

	public static DeletedDeviceSharePref getInstance() {
		if(instance == null) {
			instance = new DeletedDeviceSharePref();
		}

		return instance;
	}	

	public String getDeviceInfo(Activity act, String mac) {
		String deviceInfo = AppSharePref.getInstance(act).getString(mac, null);
    	return deviceInfo;
	}

	public String getDeletedDeviceMacString(Activity act) {
		String deletedMacs = AppSharePref.getInstance(act).getString(DELETED_DEVICE_MACS, "");
    	return deletedMacs;
	}
	
	public void save(Activity act, String mac) {
		String deletedMacs = getDeletedDeviceMacString(act);
		// indexOf matches substrings, so "AB" counts as already present when "ABCD," is stored.
		if(deletedMacs.indexOf(mac) == -1) {
			// Each entry ends with a comma: saving "A" and then "B" gives "A,B,".
			deletedMacs = deletedMacs + mac + ",";
			AppSharePref.getInstance(act).save(DELETED_DEVICE_MACS, deletedMacs);
		}
	}

	/**
	 * Only the first match of mac, with its comma, is removed from the list string.
	 */
	public void delete(Activity act, String mac) {		
		String deletedMacs = getDeletedDeviceMacString(act);		
		// replaceFirst reads mac + "," as a regular expression.
		deletedMacs = deletedMacs.replaceFirst(mac + ",", "");
		AppSharePref.getInstance(act).save(DELETED_DEVICE_MACS, deletedMacs);
	}
}
