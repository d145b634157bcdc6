/*
 * Two-event weekday timer. Both events share one weekday flag, and toHexString writes them one
 * after the other, each converted to the server zone.
 */
package com.hf.u.po;

import com.hf.HFConstants;
import com.hf.u.util.TimerUtil;

/**
 * Two events (hour:minute, each opening or closing the device) on the weekdays of its flag.
 */
public class HFWeekDayPairDeviceTimer extends HFDeviceTimer {

	private static final long serialVersionUID = 1L;

	public byte flag;
	/**
	 * toHexString and the time getters use indexes 0 and 1 of hours, minutes and statuses, so each
	 * must hold two entries.
	 */
	public byte[] hours;
	public byte[] minutes;
	public boolean[] statuses;	// per event: true opens, false closes

	public HFWeekDayPairDeviceTimer(int seq, byte flag, byte[] hours, byte[] minutes, boolean[] statuses, int type) {
		this.seq = seq;
		this.flag = flag;
		this.hours = hours;
		this.minutes = minutes;
		this.statuses = statuses;
		this.type = type;
	}

	@Override
	public String getTimeString() {
		// The first event stands for the whole timer.
		return getFirstTimerString();
	}

	public String getFirstTimerString() {
		return hours[0] + ":" + minutes[0];
	}

	public String getSecondTimerString() {
		return hours[1] + ":" + minutes[1];
	}

	@Override
	public String toHexString() {
		byte[] record = new byte[HFConstants.TIMER_TYPE_WEEKDAY_PAIR_LEN];
		record[2] = TimerUtil.changeFlagNotSameDayForServer(flag);
		int pos = 3;
		// Layout: event 0 has hour and minute at bytes 3-4 and serial data at 5..20; event 1 has
		// them at 21-22 and 23..38, just as parseRecord reads them.
		for (int e = 0; e < 2; e++) {
			int[] t = TimerUtil.changeToServerZone(hours[e], minutes[e]);
			record[pos++] = (byte) t[0];
			record[pos++] = (byte) t[1];
			pos = putSerialData(record, pos, statuses[e]);
		}
		return toL2Data(record);
	}
}
