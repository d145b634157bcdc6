/*
 * Models the device timers and converts them both ways. Each subclass builds its record and hands
 * it to toL2Data for the set-timer command, while parseTimers walks an all-timers answer and
 * parseRecord rebuilds the matching subclass. Times cross zones through TimerUtil. For day timers,
 * toServerZone and toLocalZone also move month and day, using dayShift against today's date and
 * addDays on a calendar. The disabled state travels as the high bit of the type byte: toL2Data
 * sets it and parseTimers reads it back.
 */
package com.hf.u.po;

import com.fenretor.util.HexUtil;
import com.hf.HFConstants;
import com.hf.u.util.TimerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A timer held by a device, in one of four kinds. toHexString gives the L2 data that sets it:
 * FE 00 00, the payload length, the opcode 04 and the timer's record: seq, type code (the kind's
 * HFConstants.TIMER_TYPE_*_VALID, or *_INVALID while disabled), the week flag (week timers), then
 * per event month and day (day timers), hour, minute and the 16 bytes of open or close serial data.
 * A record is HFConstants.TIMER_TYPE_*_LEN bytes long. Times and flags go to the device in the
 * server's zone and come back to the local one in parseTimers.
 */
public abstract class HFDeviceTimer implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String L2DATA_SET_TIMER_PREFIX = "FE0000";
	private static final int L2DATA_SET_TIMER_OPCODE = 0x04;
	private static final int SERIAL_DATA_LEN = 16;

	public int seq;
	public boolean disabled;
	/** the kind's valid type code, HFConstants.TIMER_TYPE_*_VALID */
	protected int type;

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/** "H:M" of the (first) event, as AddTimerActivity reads it back */
	public abstract String getTimeString();

	public abstract String toHexString();

	/**
	 * Fills seq and type code into the record and wraps it as set-timer L2 data.
	 */
	protected String toL2Data(byte[] record) {
		// Subclasses leave bytes 0 and 1 empty and they are filled here, so every kind shares one
		// place for seq and type; seq keeps only its low eight bits.
		record[0] = (byte) seq;
		// parseTimers reads this high bit back with code & 0x80 and strips it with & 0x7f.
		record[1] = (byte) (disabled ? (type | 0x80) : type);
		// The length byte counts the opcode plus the record, so a 21-byte record gives 22 (hex
		// 16).
		return L2DATA_SET_TIMER_PREFIX
				+ HexUtil.bytesToHexString(new byte[] { (byte) (record.length + 1), L2DATA_SET_TIMER_OPCODE })
				+ HexUtil.bytesToHexString(record);
	}

	/** Puts the open or close serial data at pos and returns the position after it. */
	protected static int putSerialData(byte[] record, int pos, boolean status) {
		byte[] serial = HexUtil.hexStringToBytes(status ? HFConstants.OPEN_DEVICE_SERIAL_DATA
				: HFConstants.CLOSE_DEVICE_SERIAL_DATA);
		// At most 16 bytes are copied. A shorter constant leaves the rest of the field zero, and
		// the returned position always moves on by the full 16.
		System.arraycopy(serial, 0, record, pos, Math.min(serial.length, SERIAL_DATA_LEN));
		return pos + SERIAL_DATA_LEN;
	}

	private static boolean isOpenSerialData(byte[] record, int pos) {
		byte[] serial = Arrays.copyOfRange(record, pos, pos + SERIAL_DATA_LEN);
		// Anything other than the open data, the close data included, reads as false, that is,
		// closing.
		return HexUtil.bytesToHexString(serial).equalsIgnoreCase(HFConstants.OPEN_DEVICE_SERIAL_DATA);
	}

	/**
	 * Local month, day, hour, minute -> the server zone's. The date moves by the same days as
	 * TimerUtil.changeToServerZone moves today's date for that hour and minute.
	 */
	protected static int[] toServerZone(int month, int day, int hour, int minute) {
		// t[0] and t[1] are the server hour and minute; t[2] and t[3] are read as the server's
		// month and day for that time today.
		int[] t = TimerUtil.changeToServerZone(hour, minute);
		// Example: if local 23:30 today is already tomorrow in the server zone, dayShift gives 1
		// and a local 5/10 timer is sent as 5/11.
		int[] date = addDays(month, day, dayShift(t[2], t[3]));
		return new int[] { date[0], date[1], t[0], t[1] };
	}

	/** Inverse of toServerZone. */
	private static int[] toLocalZone(int month, int day, int hour, int minute) {
		int[] t = TimerUtil.changeToLocalZone(hour, minute);
		// The local time is converted back to the server zone only to learn how many days it
		// crosses, and that shift is taken off the server date, turning the 5/11 of the
		// toServerZone example back into 5/10.
		int[] s = TimerUtil.changeToServerZone(t[0], t[1]);
		int[] date = addDays(month, day, -dayShift(s[2], s[3]));
		return new int[] { date[0], date[1], t[0], t[1] };
	}

	/** -1, 0 or 1: how far the given month and day lie from today */
	private static int dayShift(int month, int day) {
		Calendar today = Calendar.getInstance();
		int m = today.get(Calendar.MONTH) + 1;
		int d = today.get(Calendar.DAY_OF_MONTH);
		if (m == month && d == day) {
			return 0;
		}
		boolean later = month > m || (month == m && day > d);
		// Example: today is 12/31 and the given date is 1/1. The plain order says earlier, but the
		// months are 11 apart, so it flips to later and gives 1. Any other date also gives 1 or
		// -1, whatever its distance.
		if (Math.abs(month - m) > 1) { // over the year's end
			later = !later;
		}
		return later ? 1 : -1;
	}

	private static int[] addDays(int month, int day, int days) {
		Calendar cal = Calendar.getInstance();
		// The calendar keeps today's year and time, and months are set 0-based. add carries over
		// month and year ends, so 12/31 plus 1 gives 1/1.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new int[] { cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * Parses the answer to HFConstants.L2DATA_QUERY_ALL_TIMER: L2DATA_RSP_QUERY_ALL_TIMERS, the
	 * count, then the records.
	 * 
	 * @return null when the hex is not an all-timers answer
	 */
	public static ArrayList<HFDeviceTimer> parseTimers(String answerHex) {
		if (answerHex == null || answerHex.length() < 4) {
			return null;
		}
		byte[] b = HexUtil.hexStringToBytes(answerHex);
		if (b.length < 2 || b[0] != HFConstants.L2DATA_RSP_QUERY_ALL_TIMERS) {
			return null;
		}
		ArrayList<HFDeviceTimer> timers = new ArrayList<HFDeviceTimer>();
		int pos = 2;
		// Stops after the counted records, or when not even seq and type remain; the count is read
		// unsigned, up to 255.
		for (int i = 0; i < (b[1] & 0xff) && pos + 2 <= b.length; i++) {
			int code = b[pos + 1] & 0xff;
			int len;
			// The disabled bit is masked off so that a disabled timer's code still picks its kind
			// and length.
			switch (code & 0x7f) {
			case HFConstants.TIMER_TYPE_DAY_VALID:
				len = HFConstants.TIMER_TYPE_DAY_LEN;
				break;
			case HFConstants.TIMER_TYPE_WEEKDAY_VALID:
				len = HFConstants.TIMER_TYPE_WEEKDAY_LEN;
				break;
			case HFConstants.TIMER_TYPE_DAY_PAIR_VALID:
				len = HFConstants.TIMER_TYPE_DAY_PAIR_LEN;
				break;
			case HFConstants.TIMER_TYPE_WEEKDAY_PAIR_VALID:
				len = HFConstants.TIMER_TYPE_WEEKDAY_PAIR_LEN;
				break;
			default:
				// An unknown kind has no known length, so nothing after it can be located; the
				// timers read so far are returned.
				return timers;
			}
			// A record cut short by the end of the answer ends parsing and keeps the earlier
			// timers.
			if (pos + len > b.length) {
				break;
			}
			HFDeviceTimer timer = parseRecord(Arrays.copyOfRange(b, pos, pos + len));
			// parseRecord builds every timer as enabled, and the disabled state is taken from the
			// raw code here.
			timer.disabled = (code & 0x80) != 0;
			timers.add(timer);
			pos += len;
		}
		return timers;
	}

	private static HFDeviceTimer parseRecord(byte[] r) {
		int seq = r[0] & 0xff;
		int type = r[1] & 0x7f;
		if (type == HFConstants.TIMER_TYPE_DAY_VALID) {
			// Day record: month, day, hour and minute at bytes 2..5 in the server zone, then the
			// serial data at 6..21.
			int[] t = toLocalZone(r[2] & 0xff, r[3] & 0xff, r[4] & 0xff, r[5] & 0xff);
			return new HFDayDeviceTimer(seq, t[0], t[1], t[2], t[3], isOpenSerialData(r, 6), type);
		} else if (type == HFConstants.TIMER_TYPE_WEEKDAY_VALID) {
			// Week record: flag at byte 2, hour and minute at 3 and 4, serial data at 5..20.
			// TimerUtil remaps the flag for the local zone along with the time.
			int[] t = TimerUtil.changeToLocalZone(r[3] & 0xff, r[4] & 0xff);
			return new HFWeekDayDeviceTimer(seq, type, TimerUtil.changeFlagNotSameDayForLocal(r[2]),
					(byte) t[0], (byte) t[1], isOpenSerialData(r, 5));
		} else if (type == HFConstants.TIMER_TYPE_DAY_PAIR_VALID) {
			// Each day event takes 20 bytes (four date and time bytes plus 16 serial bytes), so
			// the second event starts at 22 and its serial data at 26.
			int[] t1 = toLocalZone(r[2] & 0xff, r[3] & 0xff, r[4] & 0xff, r[5] & 0xff);
			int[] t2 = toLocalZone(r[22] & 0xff, r[23] & 0xff, r[24] & 0xff, r[25] & 0xff);
			return new HFDayPairDeviceTimer(seq, new byte[] { (byte) t1[0], (byte) t2[0] },
					new byte[] { (byte) t1[1], (byte) t2[1] }, new byte[] { (byte) t1[2], (byte) t2[2] },
					new byte[] { (byte) t1[3], (byte) t2[3] },
					new boolean[] { isOpenSerialData(r, 6), isOpenSerialData(r, 26) }, type);
		} else {
			// Only the weekday-pair kind gets here, since parseTimers passes just the four known
			// codes. Each event is hour, minute and 16 serial bytes; the first starts at 3 and the
			// second at 21.
			int[] t1 = TimerUtil.changeToLocalZone(r[3] & 0xff, r[4] & 0xff);
			int[] t2 = TimerUtil.changeToLocalZone(r[21] & 0xff, r[22] & 0xff);
			return new HFWeekDayPairDeviceTimer(seq, TimerUtil.changeFlagNotSameDayForLocal(r[2]),
					new byte[] { (byte) t1[0], (byte) t2[0] }, new byte[] { (byte) t1[1], (byte) t2[1] },
					new boolean[] { isOpenSerialData(r, 5), isOpenSerialData(r, 23) }, type);
		}
	}
}
