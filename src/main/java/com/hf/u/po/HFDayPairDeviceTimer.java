/*
 * Holds a two-event date timer. All five arrays need at least two entries: index 0 is the first
 * event and index 1 the second.
 */
package com.hf.u.po;

import com.hf.HFConstants;

/**
 * Two events on dates (each month, day, hour, minute), each opening or closing the device.
 */
public class HFDayPairDeviceTimer extends HFDeviceTimer {

	private static final long serialVersionUID = 1L;

	public byte[] months;
	public byte[] days;
	public byte[] hours;
	public byte[] minutes;
	public boolean[] statuses;	// per event: true opens, false closes

	public HFDayPairDeviceTimer(int seq, byte[] months, byte[] days, byte[] hours, byte[] minutes, boolean[] statuses,
			int type) {
		this.seq = seq;
		// The constructor stores the caller's arrays as they are, so later changes to those arrays
		// show in the timer.
		this.months = months;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.statuses = statuses;
		this.type = type;
	}

	@Override
	public String getTimeString() {
		return getFirstTimerString();
	}

	public String getFirstTimerString() {
		// byte values print as numbers; for example, hours[0]=7 and minutes[0]=30 give "7:30".
		return hours[0] + ":" + minutes[0];
	}

	public String getSecondTimerString() {
		return hours[1] + ":" + minutes[1];
	}

	@Override
	public String toHexString() {
		byte[] record = new byte[HFConstants.TIMER_TYPE_DAY_PAIR_LEN];
		// Events are written back to back from byte 2: four time bytes, then the status.
		// putSerialData returns the position after the status, which becomes the next event's
		// start.
		int pos = 2;
		for (int e = 0; e < 2; e++) {
			int[] t = toServerZone(months[e], days[e], hours[e], minutes[e]);
			for (int i = 0; i < 4; i++) {
				record[pos++] = (byte) t[i];
			}
			pos = putSerialData(record, pos, statuses[e]);
		}
		return toL2Data(record);
	}
}
