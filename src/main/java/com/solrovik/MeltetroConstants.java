/*
 * Extends AppConstants with integer device-type codes, and init just passes the Application on to
 * AppConstants.init.
 */
package com.solrovik;

import android.app.Application;

import com.fenretor.AppConstants;

public class MeltetroConstants extends AppConstants {
	
	/**
	 * DeviceSharePref.getDeviceType returns this when no stored type can be read.
	 */
	public final static int DEVICE_TYPE_DEFAULT = -1;
	
	public final static int DEVICE_TYPE_LIGHT = 1;
	
	public final static int DEVICE_TYPE_WATER_HEATER = 2;
	
	public final static int DEVICE_TYPE_RICE_COOKER = 3;
	
	public final static int DEVICE_TYPE_KETTLE = 4;
	
	public final static int DEVICE_TYPE_AIR_CONDITION = 5;
	
	
	public static void init(Application application) {
		AppConstants.init(application);		
	}
		
}
