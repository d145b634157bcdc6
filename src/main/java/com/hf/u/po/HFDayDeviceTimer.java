/*
 * Holds a one-date timer and writes it as an L2 record through the base class's toServerZone,
 * putSerialData and toL2Data.
 */
package com.hf.u.po;

import com.hf.HFConstants;

/**
 * A timer that switches the device once, on a date (month and day) at hour:minute.
 */
public class HFDayDeviceTimer extends HFDeviceTimer {

	private static final long serialVersionUID = 1L;

	public int month;
	public int day;
	public int hour;
	public int minute;
	public boolean status;	// true opens the device, false closes it

	public HFDayDeviceTimer(int seq, int month, int day, int hour, int minute, boolean status, int type) {
		// seq and type are fields inherited from HFDeviceTimer.
		this.seq = seq;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.status = status;
		this.type = type;
	}

	@Override
	public String getTimeString() {
		// No zero padding: hour 9 and minute 5 give "9:5".
		return hour + ":" + minute;
	}

	@Override
	public String toHexString() {
		byte[] record = new byte[HFConstants.TIMER_TYPE_DAY_LEN];
		int[] t = toServerZone(month, day, hour, minute);
		// Bytes 2 to 5 take the converted month, day, hour and minute, and the cast keeps each
		// value's low 8 bits. The status goes in from byte 6.
		for (int i = 0; i < 4; i++) {
			record[2 + i] = (byte) t[i];
		}
		putSerialData(record, 6, status);
		return toL2Data(record);
	}
}
