/*
 * Writes device timers of four kinds to a PlugState for a mac and reads them back with
 * HFDeviceTimer.parseTimers, under several default time zones. The expected answers show "0101" as
 * success, with the leading response code telling answer kinds apart. After each test the default
 * zone is restored and PlugState.clearAll drops every plug, so no zone or timer leaks into the
 * next test.
 */
package com.hf.u.po;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hf.HFConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import stubs.PlugState;

/** The timers' L2 data through the plug stand-in and back, in zones on both sides of the server's. */
@RunWith(RobolectricTestRunner.class)
public class HFDeviceTimerTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
		PlugState.clearAll();
	}

	@Test
	public void weekTimerRecordInServerZone() {
		// In Asia/Shanghai the time bytes go out unchanged.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		HFWeekDayDeviceTimer t = new HFWeekDayDeviceTimer(3, 2, (byte) 0x85, (byte) 7, (byte) 30, false);
		// 7:30 is written as 07 1E.
		assertEquals("FE00001604" + "03" + "02" + "85" + "071E" + HFConstants.CLOSE_DEVICE_SERIAL_DATA, t.toHexString());
		t.setDisabled(true);
		// Disabling sets the high bit of the byte passed second, so 0x02 becomes 0x82.
		assertEquals("82", t.toHexString().substring(12, 14));
	}

	@Test
	public void everyKindComesBackFromThePlug() {
		// UTC and New York lie west of Shanghai and Tokyo lies east, so conversions shift both
		// ways. For example, 12/31 22:30 in UTC is already 1/1 in Shanghai.
		for (String id : new String[] { "UTC", "America/New_York", "Asia/Tokyo" }) {
			TimeZone.setDefault(TimeZone.getTimeZone(id));
			PlugState.clearAll();
			PlugState plug = PlugState.of("ACCF23000001");
			HFDayDeviceTimer day = new HFDayDeviceTimer(0, 12, 31, 22, 30, true, 1);
			HFWeekDayDeviceTimer week = new HFWeekDayDeviceTimer(1, 2, (byte) 0x81, (byte) 0, (byte) 5, false);
			HFDayPairDeviceTimer dayPair = new HFDayPairDeviceTimer(2, new byte[] { 3, 3 }, new byte[] { 1, 1 },
					new byte[] { 8, 23 }, new byte[] { 0, 59 }, new boolean[] { false, true }, 3);
			HFWeekDayPairDeviceTimer weekPair = new HFWeekDayPairDeviceTimer(4, (byte) 0xFF, new byte[] { 6, 18 },
					new byte[] { 15, 45 }, new boolean[] { true, false }, 4);
			weekPair.setDisabled(true);
			for (HFDeviceTimer t : new HFDeviceTimer[] { day, week, dayPair, weekPair }) {
				assertEquals("0101", plug.answer(t.toHexString()));
			}
			// Every timer must come back with the fields it was written with, whatever the zone.
			List<HFDeviceTimer> back = HFDeviceTimer.parseTimers(plug.answer(HFConstants.L2DATA_QUERY_ALL_TIMER));
			assertEquals(id, 4, back.size());

			HFDayDeviceTimer d = (HFDayDeviceTimer) back.get(0);
			assertEquals(id, "0 12/31 22:30 true false", d.seq + " " + d.month + "/" + d.day + " " + d.getTimeString()
					+ " " + d.status + " " + d.disabled);
			HFWeekDayDeviceTimer w = (HFWeekDayDeviceTimer) back.get(1);
			// The flag prints as a signed byte, so 0x81 is -127 and 0xFF below is -1. Times print
			// without zero padding.
			assertEquals(id, "1 -127 0:5 false", w.seq + " " + w.flag + " " + w.getTimeString() + " " + w.status);
			HFDayPairDeviceTimer dp = (HFDayPairDeviceTimer) back.get(2);
			assertArrayEquals(dayPair.months, dp.months);
			assertArrayEquals(dayPair.days, dp.days);
			assertEquals("8:0 23:59", dp.getFirstTimerString() + " " + dp.getSecondTimerString());
			assertArrayEquals(dayPair.statuses, dp.statuses);
			HFWeekDayPairDeviceTimer wp = (HFWeekDayPairDeviceTimer) back.get(3);
			assertEquals(id, "4 -1 6:15 18:45 true", wp.seq + " " + wp.flag + " " + wp.getFirstTimerString() + " "
					+ wp.getSecondTimerString() + " " + wp.disabled);
			assertArrayEquals(weekPair.statuses, wp.statuses);
		}
	}

	@Test
	public void plugSwitchesDeletesAndResets() {
		PlugState plug = PlugState.of("ACCF23000002");
		plug.answer(new HFWeekDayDeviceTimer(5, 2, (byte) 1, (byte) 1, (byte) 1, true).toHexString());
		assertEquals(1, HFDeviceParsedObj.parse(plug.answer(HFConstants.L2DATA_DEVICE_GET_INFO)).deviceSwitchStatus);
		// "FE0000020102" turns the plug on.
		assertEquals("0101", plug.answer("FE0000020102"));
		assertEquals(HFConstants.DEVICE_SWITCH_OPENED,
				HFDeviceParsedObj.parse(plug.answer(HFConstants.L2DATA_DEVICE_GET_INFO)).deviceSwitchStatus);
		// Deleting a seq with no timer answers "0100", while deleting seq 5 answers "0101" and
		// leaves no timers.
		assertEquals("0100", plug.answer("FE00000206" + "04"));
		assertEquals("0101", plug.answer("FE000002060" + 5));
		assertTrue(HFDeviceTimer.parseTimers(plug.answer(HFConstants.L2DATA_QUERY_ALL_TIMER)).isEmpty());
		plug.added = true;
		// Reset clears the added flag, and afterwards the info request answers only "0201".
		assertEquals("0101", plug.answer(HFConstants.L2DATA_RESET_DEVICE));
		assertFalse(plug.added);
		assertEquals("0201", plug.answer(HFConstants.L2DATA_DEVICE_GET_INFO));
		// the answers are told apart by their response code
		assertNull(HFDeviceParsedObj.parse("0500"));
		assertNull(HFDeviceTimer.parseTimers("0201"));
	}
}
