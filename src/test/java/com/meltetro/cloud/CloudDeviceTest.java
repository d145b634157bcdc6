/*
 * Tests the device list, deleting devices by long press and by swipe, and the detail screen, all
 * against the cloud that setUp starts. setUp logs in, opens DeviceListActivity, adds three devices
 * through the app's DeviceAddTask and sets the plugs' state in PlugState. It then sends the
 * remote-query broadcast and waits until the list shows all three devices with the kettle's switch
 * and timer. List positions follow the sorted names (Heater 0, Kettle 1, Lamp 2), while
 * cloudDevices gives Lamp, Kettle, Heater.
 */
package com.meltetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenretor.NetworkAsyncTask;
import com.fenretor.po.Device;
import com.fenretor.user.Account;
import com.hf.u.http.DeviceAddReq;
import com.hf.u.http.DeviceAddRsp;
import com.hf.u.po.HFAddDevice;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.task.DeviceAddTask;
import com.meltetro.R;
import com.meltetro.TestSupport;
import com.meltetro.activity.DeviceDetailActivity;
import com.meltetro.activity.DeviceListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Json;
import stubs.PlugState;

/** The account's devices through the screens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {
	static final String KETTLE = "ACCF23000001", HEATER = "ACCF23000002", LAMP = "ACCF23000003";

	private DeviceListActivity list;
	private ListView rows;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		TestSupport.wifiConnected();
		TestSupport.startCloud();
		CloudAccountTest.loggedIn();
		list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		rows = list.findViewById(R.id.deviceList);
		// Each success callback appends to added; waiting for size 3 makes sure all adds are done
		// before the plug states are set.
		final List<DeviceAddRsp> added = new ArrayList<DeviceAddRsp>();
		add(LAMP, "Lamp", 1, added);
		add(KETTLE, "Kettle", 4, added);
		add(HEATER, "Heater", 2, added);
		assertTrue(TestSupport.waitFor(() -> added.size() == 3));
		// Different ids show that each add got its own device.
		assertNotEquals(added.get(0).deviceId, added.get(1).deviceId);
		// what the module stand-ins would show: two plugs running, the kettle switched on with a timer
		PlugState.of(KETTLE).online = true;
		// 2 is the status the list shows as switched on: the kettle's box is checked, and
		// switching the heater makes its status 2.
		PlugState.of(KETTLE).switchStatus = 2;
		PlugState.of(HEATER).online = true;
		PlugState.of(KETTLE).answer(new HFWeekDayDeviceTimer(1, 2, (byte) 0x7f, (byte) 7, (byte) 30, true).toHexString());
		// AppService's remote query
		list.sendBroadcast(new Intent("REMOTE_QUERY_BROADCAST_ACTION"));
		// The count, the kettle's status and its one timer are polled together, so tests start
		// only once all three are in place.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3
				&& device(1).deviceSwitchStatus == 2 && device(1).timerList.size() == 1));
	}

	@After
	public void tearDown() {
		TestSupport.stopCloud();
	}

	@Test
	public void listSortedByNameThenOnlineWithRowsRightAndSwitchable() {
		// Names sort alphabetically here; Lamp is last because it is also the only one not set
		// online.
		assertEquals("Heater", device(0).deviceName);
		assertEquals("Kettle", device(1).deviceName);
		assertEquals("Lamp", device(2).deviceName);
		assertEquals(4, device(1).deviceType);
		View kettle = rows.getAdapter().getView(1, null, rows);
		assertEquals("Kettle", ((TextView) kettle.findViewById(R.id.deviceName)).getText().toString());
		assertTrue(((CheckBox) kettle.findViewById(R.id.deviceSwitch)).isChecked());
		assertTrue(((TextView) kettle.findViewById(R.id.timer)).length() > 0);
		View heater = rows.getAdapter().getView(0, null, rows);
		assertFalse(((CheckBox) heater.findViewById(R.id.deviceSwitch)).isChecked());
		View lamp = rows.getAdapter().getView(2, null, rows);
		// Lamp was never set online, so its row shows the status word and hides the switch.
		assertEquals(View.VISIBLE, lamp.findViewById(R.id.deviceStatusWord).getVisibility());
		assertEquals(View.GONE, lamp.findViewById(R.id.deviceSwitch).getVisibility());

		// switching a row goes through the cloud to the plug
		heater.findViewById(R.id.deviceSwitch).performClick();
		assertTrue(TestSupport.waitFor(() -> device(0).deviceSwitchStatus == 2));
		// The plug's own state changed, which shows the switch reached the plug, not only the row.
		assertEquals(2, PlugState.of(HEATER).switchStatus);
	}

	@Test
	public void longPressDeletesTheDeviceInTheCloud() {
		// The listener is called directly with position and id 2, the Lamp row, and no view.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.delete).performClick();
		// The row disappears at once, before any reply; the toast and cloudDevices then show the
		// delete reached the cloud.
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(CloudAccountTest.waitToast(list.getString(R.string.msg_delete_device_success)));
		assertEquals(2, cloudDevices().size());
		for (Map<String, Object> d : cloudDevices()) {
			assertNotEquals(LAMP, d.get("mac"));
		}
	}

	@Test
	public void swipeRightOverARowConfirmedAnimatesItOut() {
		View first = rows.getChildAt(0);
		Dialog before = ShadowDialog.getLatestDialog();
		// y is the middle of the first row (Heater), so both gestures land on it.
		int y = first.getTop() + first.getHeight() / 2;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// A 190 px swipe (10 to 200) is too short and must open no dialog; the 390 px one below
		// (10 to 400) asks for confirmation.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, y, 0));
		assertEquals(before, ShadowDialog.getLatestDialog());
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, 10, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 400, y, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2));
		// With Heater gone, Kettle moves up to position 0.
		assertEquals("Kettle", device(0).deviceName);
	}

	@Test
	public void detailRenamesAndRetypesTheDeviceInTheCloud() {
		// Position 1 is the Kettle; building the detail screen from the queued intent passes the
		// device extra along.
		rows.performItemClick(null, 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, next).setup().get();
		TextView name = detail.findViewById(R.id.deviceName);
		assertEquals("Kettle", name.getText().toString());
		name.setText("Tea kettle");
		detail.findViewById(R.id.deviceThumb).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("3").performClick();
		detail.mRightBtn.performClick();
		assertTrue(CloudAccountTest.waitToast(detail.getString(R.string.msg_modify_device_success)));
		// Index 1 in the cloud's order is the Kettle, the second device added.
		Map<String, Object> kettle = cloudDevices().get(1);
		assertEquals(KETTLE, kettle.get("mac"));
		assertEquals("Tea kettle", kettle.get("name"));
		// The expected value is written as 3L, so the parsed number must come back as a Long.
		assertEquals(3L, kettle.get("type"));
	}

	private Device device(int position) {
		return (Device) rows.getAdapter().getItem(position);
	}

	/**
	 * Adds through the app's task so the request uses the logged-in session; only success is
	 * handled, so a failed add never reaches added and setUp's wait fails.
	 */
	private void add(String mac, String name, int type, final List<DeviceAddRsp> added) {
		DeviceAddReq req = new DeviceAddReq();
		req.deviceInfo = new HFAddDevice();
		req.deviceInfo.mac = mac;
		req.deviceInfo.name = name;
		req.deviceInfo.type = type;
		new DeviceAddTask(list, new NetworkAsyncTask.TaskCallbackWithArg() {
			public void success(Object arg) {
				added.add((DeviceAddRsp) arg);
			}
		}).execute(req);
	}

	/** The account's devices as the cloud stand-in lists them, in the order they were added. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> cloudDevices() {
		// Queries the cloud directly with the logged-in sid, bypassing the app; a JSON error
		// becomes a test failure.
		String body = "{\"cmd\":\"deviceQueryByGroup\",\"sid\":" + Account.getSingle().sid + "}";
		try {
			Map<String, Object> rsp = (Map<String, Object>) Json.parse(TestSupport.cloud(new JSONObject(body)).toString());
			return (List<Map<String, Object>>) rsp.get("devices");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}
}
