/*
 * Converts weekly timer schedules and times of day between the device's time zone and
 * Asia/Shanghai, the zone used as the server zone, and formats timers for display. A week schedule
 * is one byte: bits 0 to 6 are days and bit 7 is a repeat flag. getWeekTimerFlag and
 * setWeekFlagBooleanArray move that byte to and from an 8-element boolean array. The two
 * changeFlag methods rotate that array when isSameDay finds the two zones on different weekdays.
 * Times go through shiftTimeZone, which adds raw offsets only; the int-returning converters add a
 * one-hour daylight correction. All methods are static and keep no state.
 */
package com.hf.u.util;

import android.app.Activity;
import android.util.Log;

import com.fenretor.activity.MainActivity;
import com.fenretor.util.ResUtil;
import com.hf.HFConstants;
import com.hf.u.po.HFDayDeviceTimer;
import com.hf.u.po.HFDayPairDeviceTimer;
import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.po.HFWeekDayPairDeviceTimer;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class TimerUtil {
	/**
	 * 低七位对应一周七天,最高位为重复标志
	 */
	public static byte getWeekTimerFlag(boolean[] weekTimerBooleanItems){
		// Element i sets bit 1<<i, so the array needs at least 8 elements. The cast makes bit 7
		// the sign bit: true at 0 and 7 gives 129, which becomes (byte)-127.
		int weekTimerFlag = 0;
		if(weekTimerBooleanItems[0]){
			weekTimerFlag |= 1;
		}
		if(weekTimerBooleanItems[1]){
			weekTimerFlag |= 2;
		}
		if(weekTimerBooleanItems[2]){
			weekTimerFlag |= 4;
		}
		if(weekTimerBooleanItems[3]){
			weekTimerFlag |= 8;
		}
		if(weekTimerBooleanItems[4]){
			weekTimerFlag |= 16;
		}
		if(weekTimerBooleanItems[5]){
			weekTimerFlag |= 32;
		}
		if(weekTimerBooleanItems[6]){
			weekTimerFlag |= 64;
		}
		if(weekTimerBooleanItems[7]){
			weekTimerFlag |= 128;
		}
		
		return (byte)weekTimerFlag;
		
	}
	
	/**
	 * Picks one label from the low seven bits, then appends the repeat text from bit 7. weekdays
	 * must hold at least seven entries, indexed like the bits.
	 */
	public static String parseWeekTimer(MainActivity self, byte weekTimerFlag){
		String[] weekdays = ResUtil.getArray(self, "weekdays");
		StringBuilder sb = new StringBuilder();
		
		// The byte is sign-extended to int, but the masks still work when bit 7 is set: (byte)0xFF
		// & 127 is 127, which gives msg_everyday.
		if((weekTimerFlag & 127) == 127){
			sb.append(ResUtil.getString(self, "msg_everyday"));
		}else if((weekTimerFlag & 96) == 96 
				&& (weekTimerFlag & 31) == 0){
			// Reached only when bits 5 and 6 are set and bits 0 to 4 are clear, for example 0x60
			// or 0xE0.
			sb.append(ResUtil.getString(self, "msg_weekend"));
		}else if((weekTimerFlag & 31) == 31 
				&& (weekTimerFlag & 96) == 0){
			// Reached only when bits 0 to 4 are set and bits 5 and 6 are clear, for example 0x1F.
			sb.append(ResUtil.getString(self, "msg_workdays"));
		}else{
			// Any other pattern lists each set day in bit order, each followed by a comma. For
			// example, 0x05 gives weekdays[0], then weekdays[2], with a comma after the last one
			// too.
			if((weekTimerFlag & 1) == 1){
				sb.append(weekdays[0] + ",");
			}
			if((weekTimerFlag & 2) == 2){
				sb.append(weekdays[1] + ",");
			}
			if((weekTimerFlag & 4) == 4){
				sb.append(weekdays[2] + ",");
			}
			if((weekTimerFlag & 8) == 8){
				sb.append(weekdays[3] + ",");
			}
			if((weekTimerFlag & 16) == 16){
				sb.append(weekdays[4] + ",");
			}
			if((weekTimerFlag & 32) == 32){
				sb.append(weekdays[5] + ",");
			}
			if((weekTimerFlag & 64) == 64){
				sb.append(weekdays[6] + ",");
			}
		}
		
		// & 128 sees bit 7 even though a byte with that bit set is negative; either label is
		// preceded by a space.
		if((weekTimerFlag & 128) == 128){
			sb.append(" " + ResUtil.getString(self, "msg_repeat"));
		}else{
			sb.append(" " + ResUtil.getString(self, "msg_time_repeat_set"));
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Only sets elements to true and never clears any, so a reused array keeps its earlier days;
	 * the callers here pass a fresh array. Needs at least 8 elements.
	 */
	public static void setWeekFlagBooleanArray(boolean[] weekFlagBooleanArray, byte weekFlag){
		
		if((weekFlag & 1) == 1){
			weekFlagBooleanArray[0] = true;
		}
		if((weekFlag & 2) == 2){
			weekFlagBooleanArray[1] = true;
		}
		if((weekFlag & 4) == 4){
			weekFlagBooleanArray[2] = true;
		}
		if((weekFlag & 8) == 8){
			weekFlagBooleanArray[3] = true;
		}
		if((weekFlag & 16) == 16){
			weekFlagBooleanArray[4] = true;
		}
		if((weekFlag & 32) == 32){
			weekFlagBooleanArray[5] = true;
		}
		if((weekFlag & 64) == 64){
			weekFlagBooleanArray[6] = true;
		}
		if((weekFlag & 128) == 128){
			weekFlagBooleanArray[7] = true;
		}
		
	}
	
	/**
	 * Moves each day bit one position up, with bit 6 wrapping to bit 0 and the repeat bit kept.
	 * For example, 0x41 becomes 0x03. East of the server, where the server is a day behind, each
	 * bit moves one position down instead. The flag is unchanged when both zones share a weekday.
	 */
	public static byte changeFlagNotSameDayForServer(byte weekFlag){
		// Starts as the input, so the flag comes back unchanged whenever isSameDay holds.
		byte targetFlag = weekFlag;
		if(!TimerUtil.isSameDay()){
			boolean[] localWeekItem = new boolean[8];
			TimerUtil.setWeekFlagBooleanArray(localWeekItem, weekFlag);
			log("changeFlagNotSameDayForServer localWeekItem:", localWeekItem);
			boolean[] targetWeekItem = new boolean[8];
			// Bit 7 is copied straight across; only the seven day bits rotate.
			targetWeekItem[7] = localWeekItem[7];
			int shift = isServerDayBehind() ? 6 : 1; // six days on is one day back
			for(int i = 0; i <= 6; i++){
				targetWeekItem[(i + shift) % 7] = localWeekItem[i];
			}
			log("changeFlagNotSameDayForServer targetWeekItem:", targetWeekItem);
			targetFlag = TimerUtil.getWeekTimerFlag(targetWeekItem);
		}
		return targetFlag;
	}
	
	/**
	 * Inverse of changeFlagNotSameDayForServer: each day bit moves one position down, with bit 0
	 * wrapping to bit 6. For example, 0x03 becomes 0x41. East of the server it moves up instead.
	 */
	public static byte changeFlagNotSameDayForLocal(byte weekFlag){
		byte targetFlag = weekFlag;
		if(!isSameDay()){
			boolean[] targetWeekItem = new boolean[8];
			TimerUtil.setWeekFlagBooleanArray(targetWeekItem, weekFlag);
			log("changeFlagNotSameDayForLocal targetWeekItem:", targetWeekItem);
			boolean[] localWeekItem = new boolean[8];
			localWeekItem[7] = targetWeekItem[7];
			int shift = isServerDayBehind() ? 6 : 1;
			for(int i = 0; i <= 6; i++){
				// Reads from the rotated position that changeFlagNotSameDayForServer writes to.
				// Applying both with the same zones and weekday state therefore returns the
				// original flag.
				localWeekItem[i] = targetWeekItem[(i + shift) % 7];
			}
			log("changeFlagNotSameDayForLocal localWeekItem:", localWeekItem);
			targetFlag = TimerUtil.getWeekTimerFlag(localWeekItem);
		}
		return targetFlag;
	}
	
	/**
	 * True only for the two pair types, which getTimeStringAndStatus reads as two hour, minute and
	 * status entries.
	 */
	public static boolean isPaired(HFDeviceTimer timer){
		return timer instanceof HFDayPairDeviceTimer 
				|| timer instanceof HFWeekDayPairDeviceTimer;
	}
	
	/**
	 * Returns true as soon as one element is true; an empty array gives false. With an 8-element
	 * array from setWeekFlagBooleanArray, the repeat element at index 7 also counts.
	 */
	public static boolean isWeekTimer(boolean[] weeks){
		boolean anySet = false;
		for(boolean b : weeks){
			if(b){
				anySet = true;
				break;
			}
		}
		return anySet;
	}
	
	/**
	 * Builds the set of slots 0 to TIMER_MAX_COUNT - 1 and removes each timer's seq. Returns the
	 * first element the HashSet iterator yields, or -1 when every slot is used.
	 */
	public static int getNewSeq(List<HFDeviceTimer> deviceTimers){
		Set<Integer> set = new HashSet<Integer>();
		int seq = -1;
		
		for(int i = 0; i < HFConstants.TIMER_MAX_COUNT; i++){
			set.add(i);
		}
		
		for(int i = 0; i < deviceTimers.size(); i++){
			HFDeviceTimer timer = deviceTimers.get(i);
			int usedSeq = timer.seq;
			// A seq outside the slot range is not in the set, so removing it changes nothing; a
			// repeated seq is removed only once.
			set.remove(usedSeq);
		}
		
		Iterator<Integer> it = set.iterator();
		while(it.hasNext()){
			seq = it.next();
			break;
		}
		
		return seq;
		
	}
	
	public static String getTimerStatusString(boolean status, Activity self){
		if(status){
			return ResUtil.getString(self, "timer_status_opened");
		}else{
			return ResUtil.getString(self, "timer_status_closed");
		}
	}
	
	/**
	 * Checks the four timer types in turn, and any other HFDeviceTimer gives an empty string.
	 * Single timers show getTimeString, a space and the status; pair timers join two entries with
	 * " - ".
	 */
	public static String getTimeStringAndStatus(HFDeviceTimer dt, Activity self){
		StringBuilder sb = new StringBuilder();
		
		if(dt instanceof HFDayDeviceTimer){
			HFDayDeviceTimer dayDeviceTimer = (HFDayDeviceTimer)dt;
			sb.append(dt.getTimeString() + " " + getTimerStatusString(dayDeviceTimer.status, self));
		}else if(dt instanceof HFDayPairDeviceTimer){
			HFDayPairDeviceTimer dayPairDeviceTimer = (HFDayPairDeviceTimer)dt;
			// Hours and minutes are appended as plain ints, so 8 and 5 read 8:5, and the status
			// follows the minutes with no space.
			sb.append(dayPairDeviceTimer.hours[0] + ":" + dayPairDeviceTimer.minutes[0] + getTimerStatusString(dayPairDeviceTimer.statuses[0], self) 
					+ " - " 
					+ dayPairDeviceTimer.hours[1] + ":" + dayPairDeviceTimer.minutes[1] + getTimerStatusString(dayPairDeviceTimer.statuses[1], self) );
		}else if(dt instanceof HFWeekDayDeviceTimer){
			HFWeekDayDeviceTimer weekDayDeviceTimer = (HFWeekDayDeviceTimer)dt;
			sb.append(dt.getTimeString() + " " + getTimerStatusString(weekDayDeviceTimer.status, self));
		}else if(dt instanceof HFWeekDayPairDeviceTimer){
			HFWeekDayPairDeviceTimer weekDayPairDeviceTimer = (HFWeekDayPairDeviceTimer)dt;
			sb.append(weekDayPairDeviceTimer.hours[0] + ":" + weekDayPairDeviceTimer.minutes[0] + getTimerStatusString(weekDayPairDeviceTimer.statuses[0], self) 
					+ " - " 
					+ weekDayPairDeviceTimer.hours[1] + ":" + weekDayPairDeviceTimer.minutes[1] + getTimerStatusString(weekDayPairDeviceTimer.statuses[1], self) );
		}
		return sb.toString();
	}
	
	/**
	 * 客户端本地时间转为服务器端时区的日期时间
	 */
	public static Calendar changeToServerZoneTime(Calendar calendar){
		// Applies shiftTimeZone from the device zone to the server zone, without the daylight
		// correction that changeToServerZone applies.
		TimeZone localTimeZone = TimeZone.getDefault();
		TimeZone serverTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
		Calendar targetCal = shiftTimeZone(calendar.getTimeInMillis(), localTimeZone, serverTimeZone);
		return targetCal;
	}
	
	/**
	 * 客户端本地时间转为服务器端时区的时间,包括日期
	 */
	public static int[] changeToServerZone(int hour, int minute){
		// Treats hour and minute as device wall-clock time on today's date; seconds and
		// milliseconds keep their current values. Returns {hour, minute, month 1-12, day of month}
		// in the server zone.
		TimeZone localTimeZone = TimeZone.getDefault();
		TimeZone serverTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// The result is read in the device zone, which adds the device's daylight offset on top of
		// its raw one; that is the hour taken off below. For example, at raw -5 h on daylight
		// time, 9:00 local is 13:00 UTC. The shifted millis are 02:00 UTC the next day, which
		// reads at -4 h as 22:00; the step below makes it 21:00, the server's 13:00 + 8 h.
		Calendar targetCal = shiftTimeZone(c.getTimeInMillis(), localTimeZone, serverTimeZone);
		
		int hourOffset = localTimeZone.getRawOffset() / (60 * 60 * 1000);
		Log.d(TimerUtil.class.getSimpleName(), "changeToServerZone hourOffset:" + hourOffset);
		// For raw offsets from -1 to -8 hours on daylight saving time, one hour is subtracted.
		// Because the calendar is lenient, this can roll into the previous day, so month and day are
		// read after this step.
		if(hourOffset < 0 && hourOffset >= -8 && localTimeZone.inDaylightTime(c.getTime())){
			targetCal.set(Calendar.HOUR_OF_DAY, targetCal.get(Calendar.HOUR_OF_DAY) - 1);
		}
		int realHour = targetCal.get(Calendar.HOUR_OF_DAY);
		int realMin = targetCal.get(Calendar.MINUTE);
		
		// MONTH is zero-based, so January is returned as 1.
		int month = targetCal.get(Calendar.MONTH) + 1;
		int day = targetCal.get(Calendar.DAY_OF_MONTH);
		
		return new int[]{realHour, realMin, month, day};
	}
	
	/**
	 * 服务器端时区转为客户端时区时间
	 */
	public static Calendar changeToLocalZoneTime(Calendar calendar){
		// The reverse shift, from the server zone to the device zone, also without a daylight
		// correction.
		TimeZone localTimeZone = TimeZone.getDefault();
		TimeZone serverTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
		Calendar targetCal = shiftTimeZone(calendar.getTimeInMillis(), serverTimeZone, localTimeZone);
		return targetCal;
	}
	
	/**
	 * 服务器端时区转为客户端时区时间
	 */
	public static int[] changeToLocalZone(int hour, int minute){
		// Sets the given server hour and minute on a device calendar for today, shifts it, and
		// returns {hour, minute} in the device zone with no date.
		TimeZone localTimeZone = TimeZone.getDefault();
		TimeZone serverTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		Calendar targetCal = shiftTimeZone(c.getTimeInMillis(), serverTimeZone, localTimeZone);
		int hourOffset = localTimeZone.getRawOffset() / (60 * 60 * 1000);
		Log.d(TimerUtil.class.getSimpleName(), "changeToLocalZone hourOffset:" + hourOffset);
		
		int realHour = targetCal.get(Calendar.HOUR_OF_DAY);
		int realMin = targetCal.get(Calendar.MINUTE);
		
		// The same -1 to -8 hour offset range on daylight saving time as changeToServerZone, here
		// adding one hour after the field is read; 24 wraps to 0.
		if(hourOffset < 0 && hourOffset >= -8 && localTimeZone.inDaylightTime(c.getTime())){
			// For example, at raw -5 h on daylight time, input 9:00 is 13:00 UTC. The shifted
			// millis are 00:00 UTC, read at -4 h as 20:00; adding one gives 21:00, which is server
			// 9:00 (01:00 UTC) seen at -4 h.
			realHour = (realHour + 1) % 24;
		}
		
		return new int[]{realHour, realMin};
	}
	
	/**
	 * Moves the instant by the target raw offset minus the source raw offset; for example, from +8
	 * h to 0 h it moves 8 hours back. Raw offsets leave out daylight time.
	 */
	private static Calendar shiftTimeZone(long timeInMillis, TimeZone sourceTimeZone, TimeZone targetTimeZone){
		// 先减去源时区偏移得到UTC时间,再加上目标时区偏移
		long utc = timeInMillis - sourceTimeZone.getRawOffset();
		long target = utc + targetTimeZone.getRawOffset();
		// Calendar.getInstance() uses the default zone, so fields read from it add the device's
		// current offset, daylight time included.
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTimeInMillis(target);
		return targetCalendar;
	}
	
	/**
	 * Compares DAY_OF_WEEK for the current instant in the device zone and in Asia/Shanghai. The
	 * two changeFlag methods rotate only when this returns false.
	 */
	public static boolean isSameDay(){
		boolean sameDay = false;
		TimeZone localTz = TimeZone.getDefault();
		TimeZone serverTz = TimeZone.getTimeZone("Asia/Shanghai");
		Calendar localCal = Calendar.getInstance(localTz);
		Calendar serverCal = Calendar.getInstance(serverTz);
		
		Log.d(TimerUtil.class.getSimpleName(), "localCal day week:" + localCal.get(Calendar.DAY_OF_WEEK));
		Log.d(TimerUtil.class.getSimpleName(), "server day week:" + serverCal.get(Calendar.DAY_OF_WEEK));
		
		if(localCal.get(Calendar.DAY_OF_WEEK) == serverCal.get(Calendar.DAY_OF_WEEK)){
			sameDay = true;
		}
		return sameDay;
	}
	
	/**
	 * True where the device's zone is ahead of the server's, so on another weekday the server's is
	 * the day before.
	 */
	private static boolean isServerDayBehind(){
		// Unlike shiftTimeZone, getOffset includes daylight time; equal offsets return false.
		long now = System.currentTimeMillis();
		return TimeZone.getDefault().getOffset(now) > TimeZone.getTimeZone("Asia/Shanghai").getOffset(now);
	}
	
	/**
	 * Writes the action, four dots, then each element followed by a comma, such as true,false, at
	 * debug level.
	 */
	public static void log(String action, boolean[] items){
		StringBuffer sb = new StringBuffer();
		for(boolean m : items){
			sb.append(m + ",");
		}
		Log.d(TimerUtil.class.getSimpleName(), action + "...." + sb.toString());
	}
	
}
