/*
 * Single weekday timer that keeps local hour, minute and weekday flag, and converts them to the
 * server zone in toHexString to build its record.
 */
package com.hf.u.po;

import com.hf.HFConstants;
import com.hf.u.util.TimerUtil;

/**
 * A timer on the weekdays of its flag (TimerUtil.getWeekTimerFlag) at hour:minute.
 */
public class HFWeekDayDeviceTimer extends HFDeviceTimer {

	private static final long serialVersionUID = 1L;

	public byte flag;
	public byte hour;
	public byte minute;
	public boolean status;	// true opens the device, false closes it

	public HFWeekDayDeviceTimer(int seq, int type, byte flag, byte hour, byte minute, boolean status) {
		this.seq = seq;
		this.type = type;
		this.flag = flag;
		this.hour = hour;
		this.minute = minute;
		this.status = status;
	}

	@Override
	public String getTimeString() {
		// No zero padding is added, so 8:05 reads as "8:5".
		return hour + ":" + minute;
	}

	@Override
	public String toHexString() {
		byte[] record = new byte[HFConstants.TIMER_TYPE_WEEKDAY_LEN];
		int[] t = TimerUtil.changeToServerZone(hour, minute);
		// TimerUtil remaps the flag for the server zone along with the time.
		record[2] = TimerUtil.changeFlagNotSameDayForServer(flag);
		record[3] = (byte) t[0];
		record[4] = (byte) t[1];
		// Fills bytes 5..20, leaving bytes 0 and 1 for toL2Data.
		putSerialData(record, 5, status);
		return toL2Data(record);
	}
}
