/*
 * Checks how TimerUtil packs week flags, how it shifts a flag's weekday bits between the local day
 * and the server's Shanghai day, how it converts hours to and from Shanghai time, and how it picks
 * a free timer sequence number. The zone tests change the JVM default zone, and restoreZone puts
 * back the zone held by the test instance.
 */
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
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimerUtilTest {
	/**
	 * JUnit makes a new instance for each test, so this is the default zone from before that test
	 * changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void weekFlagBitsAndRepeat() {
		// Element i maps to bit i. True at 0, 2, 6 and 7 gives 0x01 + 0x04 + 0x40 + 0x80 = 0xC5.
		boolean[] items = { true, false, true, false, false, false, true, true };
		byte flag = TimerUtil.getWeekTimerFlag(items);
		assertEquals((byte) 0xC5, flag);
		boolean[] back = new boolean[8];
		TimerUtil.setWeekFlagBooleanArray(back, flag);
		assertArrayEquals(items, back);
		assertFalse(TimerUtil.isWeekTimer(new boolean[8]));
	}

	/** A zone whose clock now reads the given minutes from the start of Shanghai's day. */
	private static TimeZone zoneAt(int minutes) {
		long now = System.currentTimeMillis();
		int shanghai = TimeZone.getTimeZone("Asia/Shanghai").getOffset(now);
		// (now + shanghai) % 86400000 is how many milliseconds Shanghai's clock has run since its
		// midnight. Taking that from Shanghai's offset gives a zone whose clock reads Shanghai's
		// midnight now, and minutes * 60000 moves it from there. So -30 reads 23:30 of the
		// previous day and 24*60+30 reads 00:30 of the next day.
		return new SimpleTimeZone(shanghai - (int) ((now + shanghai) % 86400000L) + minutes * 60000, "Test");
	}

	@Test
	public void flagMovesOnlyWhenTheServersWeekdayDiffers() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals((byte) 0x41, TimerUtil.changeFlagNotSameDayForServer((byte) 0x41));
		// west of the server, late on the day before the server's: a day on
		TimeZone.setDefault(zoneAt(-30));
		assertFalse(TimerUtil.isSameDay());
		// A day forward moves each day bit up one, with bit 6 wrapping to bit 0, so 0x41 (bits 0
		// and 6) becomes 0x03 (bits 0 and 1).
		assertEquals((byte) 0x03, TimerUtil.changeFlagNotSameDayForServer((byte) 0x41));
		assertEquals((byte) 0x41, TimerUtil.changeFlagNotSameDayForLocal((byte) 0x03));
		// Bit 7 stays where it is while the day bits turn, so 0xC0 (bits 6 and 7) becomes 0x81
		// (bits 0 and 7).
		assertEquals((byte) 0x81, TimerUtil.changeFlagNotSameDayForServer((byte) 0xC0));
		// east of the server, just after the midnight the server has not reached: a day back
		TimeZone.setDefault(zoneAt(24 * 60 + 30));
		assertFalse(TimerUtil.isSameDay());
		// A day back moves each day bit down one, with bit 0 wrapping to bit 6, so 0x41 becomes
		// 0x60 (bits 5 and 6).
		assertEquals((byte) 0x60, TimerUtil.changeFlagNotSameDayForServer((byte) 0x41));
		assertEquals((byte) 0x41, TimerUtil.changeFlagNotSameDayForLocal((byte) 0x60));
	}

	@Test
	public void westernZonesTakeTheDaylightHourOnlyOnDaylightTime() {
		// no daylight saving: 10:00 at UTC-5 is 23:00 in Shanghai
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"));
		assertEquals(23, TimerUtil.changeToServerZone(10, 0)[0]);
		assertEquals(10, TimerUtil.changeToLocalZone(23, 0)[0]);
		// on daylight time (New York from March to November, Santiago from September to April),
		// local midnight is hour 0, not 24
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		if (!zone.inDaylightTime(new Date())) {
			zone = TimeZone.getTimeZone("America/Santiago");
		}
		TimeZone.setDefault(zone);
		// The expected Shanghai hour uses the raw offset less the daylight hour. New York's raw -5
		// gives 8 + 5 - 1 = 12, because 0:00 at UTC-4 is 04:00 UTC, which is 12:00 at UTC+8.
		int serverHour = 8 - zone.getRawOffset() / 3600000 - 1;
		assertEquals(serverHour, TimerUtil.changeToServerZone(0, 0)[0]);
		assertEquals(0, TimerUtil.changeToLocalZone(serverHour, 0)[0]);
	}

	@Test
	public void newSeqIsAFreeSlotOrMinusOne() {
		List<HFDeviceTimer> timers = new ArrayList<HFDeviceTimer>();
		for (int seq : new int[] { 0, 1, 3, 4, 5 }) {
			timers.add(new HFWeekDayDeviceTimer(seq, 2, (byte) 1, (byte) 1, (byte) 1, true));
		}
		// Seqs 0, 1, 3, 4 and 5 are taken, so 2 is the one left.
		assertEquals(2, TimerUtil.getNewSeq(timers));
		timers.add(new HFWeekDayDeviceTimer(2, 2, (byte) 1, (byte) 1, (byte) 1, true));
		// With 0 through 5 all taken, no slot is left and -1 comes back.
		assertEquals(-1, TimerUtil.getNewSeq(timers));
	}
}
