package com.hf.u.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFWeekDayDeviceTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimerUtilTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void weekFlagBitsAndRepeat() {
		boolean[] items = { true, false, true, false, false, false, true, true };
		byte flag = TimerUtil.getWeekTimerFlag(items);
		assertEquals((byte) 0xC5, flag);
		boolean[] back = new boolean[8];
		TimerUtil.setWeekFlagBooleanArray(back, flag);
		assertArrayEquals(items, back);
		assertFalse(TimerUtil.isWeekTimer(new boolean[8]));
	}

	@Test
	public void flagMovesOnlyWhenTheServersWeekdayDiffers() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals((byte) 0x41, TimerUtil.changeFlagNotSameDayForServer((byte) 0x41));
		// one of these two zones is on another weekday than Shanghai at any moment
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		if (TimerUtil.isSameDay()) {
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		}
		assertFalse(TimerUtil.isSameDay());
		assertEquals((byte) 0x03, TimerUtil.changeFlagNotSameDayForServer((byte) 0x41));
		assertEquals((byte) 0x41, TimerUtil.changeFlagNotSameDayForLocal((byte) 0x03));
		assertEquals((byte) 0x81, TimerUtil.changeFlagNotSameDayForServer((byte) 0xC0));
	}

	@Test
	public void newSeqIsAFreeSlotOrMinusOne() {
		List<HFDeviceTimer> timers = new ArrayList<HFDeviceTimer>();
		for (int seq : new int[] { 0, 1, 3, 4, 5 }) {
			timers.add(new HFWeekDayDeviceTimer(seq, 2, (byte) 1, (byte) 1, (byte) 1, true));
		}
		assertEquals(2, TimerUtil.getNewSeq(timers));
		timers.add(new HFWeekDayDeviceTimer(2, 2, (byte) 1, (byte) 1, (byte) 1, true));
		assertEquals(-1, TimerUtil.getNewSeq(timers));
	}
}
