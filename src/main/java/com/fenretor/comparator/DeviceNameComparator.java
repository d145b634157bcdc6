package com.fenretor.comparator;

import com.fenretor.po.Device;

import java.util.Comparator;

public class DeviceNameComparator implements Comparator<Device>{

	@Override
	public int compare(Device o1, Device o2) {
		// A null name sorts before every name, and two null names compare equal (0).
		return (o1.deviceName != null && o2.deviceName != null) ? o1.deviceName.compareTo(o2.deviceName) 
															   : (o1.deviceName == null ? 0 : 1) - (o2.deviceName == null ? 0 : 1);
	}
	
	
}
