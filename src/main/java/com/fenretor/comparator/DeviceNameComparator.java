package com.fenretor.comparator;

import com.fenretor.po.Device;

import java.util.Comparator;

public class DeviceNameComparator implements Comparator<Device>{

	@Override
	public int compare(Device o1, Device o2) {
		// A null name on either side makes the pair compare equal (0).
		return (o1.deviceName != null && o2.deviceName != null) ? o1.deviceName.compareTo(o2.deviceName) 
															   : 0;
	}
	
	
}
