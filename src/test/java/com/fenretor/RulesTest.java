/*
 * Checks the small helpers the screens rely on: value conversions, AppConfig fallbacks, device
 * comparators and the two preference stores of device data. Each test builds its own inputs, and
 * the preference tests use a Robolectric activity as the context.
 */
package com.fenretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenretor.comparator.DeviceNameComparator;
import com.fenretor.comparator.DeviceOnlineComparator;
import com.fenretor.po.Device;
import com.fenretor.util.BooleanUtil;
import com.fenretor.util.ByteUtil;
import com.solrovik.MeltetroConstants;
import com.solrovik.storage.DeletedDeviceSharePref;
import com.solrovik.storage.DeviceSharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The small rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static Device device(String name, boolean online) {
		Device d = new Device();
		d.deviceName = name;
		d.online = online;
		return d;
	}

	@Test
	public void booleanAndByte() {
		// Only "TRUE" and Boolean.TRUE give 1; other strings, other types and null all give 0.
		assertEquals(1, BooleanUtil.convertToInteger("TRUE"));
		assertEquals(1, BooleanUtil.convertToInteger(Boolean.TRUE));
		assertEquals(0, BooleanUtil.convertToInteger("yes"));
		assertEquals(0, BooleanUtil.convertToInteger(1));
		assertEquals(0, BooleanUtil.convertToInteger(null));
		// The byte is read as unsigned: -1 becomes 255, and 127 stays 127.
		assertEquals(255, ByteUtil.signedByteToInt((byte) -1));
		assertEquals(127, ByteUtil.signedByteToInt((byte) 127));
	}

	@Test
	public void appConfigDefaultsForMissingOrBadValues() {
		// The static properties are swapped for an empty set and restored in finally, so later
		// tests still see the real config.
		java.util.Properties saved = AppConfig.prop;
		AppConfig.prop = new java.util.Properties();
		try {
			AppConfig.prop.setProperty("DB_VERSION", "two");
			AppConfig.prop.setProperty("APP_WEB_PORT", "x");
			AppConfig.prop.setProperty("DEBUG", "yes");
			// Unparsable values fall back to defaults: DB version 1, web port 0 and debug false.
			assertEquals(1, AppConfig.getDBVersion());
			assertEquals(0, AppConfig.getAppWebPort());
			assertEquals(false, AppConfig.isDebug());
			// Keys absent from the set give these defaults.
			assertEquals(5000, AppConfig.getRequestTimeout());
			assertEquals(38899, AppConfig.getDeviceUDPPort());
			assertEquals(1800000, AppConfig.getAgingTime());
			assertEquals("", AppConfig.getLogPrefix());
			assertEquals(null, AppConfig.getMainPageActivity());
		} finally {
			AppConfig.prop = saved;
		}
		// With the real properties back, the configured port reads again.
		assertEquals(18080, AppConfig.getAppWebPort());
	}

	@Test
	public void comparators() {
		DeviceNameComparator byName = new DeviceNameComparator();
		assertTrue(byName.compare(device("a", false), device("b", false)) < 0);
		// A null name sorts first, so a sort keeps the names in order.
		List<Device> list = new ArrayList<Device>(Arrays.asList(device("b", false), device(null, false),
				device("a", false)));
		Collections.sort(list, byName);
		assertEquals(Arrays.asList(null, "a", "b"),
				Arrays.asList(list.get(0).deviceName, list.get(1).deviceName, list.get(2).deviceName));

		Device on = device("x", true), off = device("y", false);
		// TRUE_LOW orders online devices first and TRUE_HIGH orders them last; two online devices
		// compare equal.
		assertEquals(-1, DeviceOnlineComparator.TRUE_LOW.compare(on, off));
		assertEquals(1, DeviceOnlineComparator.TRUE_LOW.compare(off, on));
		assertEquals(1, DeviceOnlineComparator.TRUE_HIGH.compare(on, off));
		assertEquals(0, DeviceOnlineComparator.TRUE_HIGH.compare(on, device("z", true)));
	}

	@Test
	public void deviceSharePref() {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		DeviceSharePref pref = DeviceSharePref.getInstance();
		// An unknown mac reads as its own name, with the default type and id 0.
		assertEquals("AA", pref.getDeviceName(act, "AA"));
		assertEquals(MeltetroConstants.DEVICE_TYPE_DEFAULT, pref.getDeviceType(act, "AA"));
		assertEquals(0, pref.getDeviceId(act, "AA"));

		pref.save(act, "AA", "Lamp", 1, 7);
		// A record is stored as name#type#id.
		assertEquals("Lamp#1#7", pref.getDeviceInfo(act, "AA"));
		assertEquals("Lamp", pref.getDeviceName(act, "AA"));
		assertEquals(1, pref.getDeviceType(act, "AA"));
		assertEquals(7, pref.getDeviceId(act, "AA"));

		// A record without valid numbers keeps the defaults for type and id.
		AppSharePref.getInstance(act).save("BB", "Kettle#x");
		assertEquals(MeltetroConstants.DEVICE_TYPE_DEFAULT, pref.getDeviceType(act, "BB"));
		assertEquals(0, pref.getDeviceId(act, "BB"));

		pref.delete(act, "AA");
		// After delete, the name falls back to the mac.
		assertEquals("AA", pref.getDeviceName(act, "AA"));
	}

	@Test
	public void deletedDeviceSharePref() {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		DeletedDeviceSharePref pref = DeletedDeviceSharePref.getInstance();
		assertEquals("", pref.getDeletedDeviceMacString(act));
		pref.save(act, "ACCF01");
		pref.save(act, "ACCF02");
		pref.save(act, "ACCF01");
		// Macs are kept as a comma-terminated list, and saving one already present adds nothing.
		assertEquals("ACCF01,ACCF02,", pref.getDeletedDeviceMacString(act));
		// The duplicate check is a substring match: a mac inside a saved one is not added.
		pref.save(act, "CCF0");
		assertEquals("ACCF01,ACCF02,", pref.getDeletedDeviceMacString(act));
		pref.delete(act, "ACCF01");
		// Delete removes the mac together with its comma.
		assertEquals("ACCF02,", pref.getDeletedDeviceMacString(act));
	}
}
