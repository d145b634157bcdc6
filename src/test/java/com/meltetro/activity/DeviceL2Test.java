package com.meltetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenretor.AppConstants;
import com.fenretor.po.Device;
import com.hf.HFConstants;
import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.po.HFWeekDayPairDeviceTimer;
import com.hf.u.util.TimerUtil;
import com.meltetro.R;
import com.meltetro.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.PlugState;

/** A plug's switch and timers through the screens, the cloud and the plug stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceL2Test {
	static final String MAC = "ACCF23000007";
	private PlugState plug;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
		TestSupport.wifiConnected();
		TestSupport.startCloud();
		// The app's network flag is static and freshStart does not reset it, so it is set here
		// directly.
		AppConstants.NETWORK_ACCESSABLE = true;
		long sid = TestSupport.signIn("u1", "p1");
		// The body is JSON with unquoted keys, which org.json accepts, and the sid is added after
		// parsing.
		TestSupport.cloud(new JSONObject("{cmd:deviceAdd,deviceInfo:{mac:" + MAC + ",name:Lamp,type:1}}").put("sid", sid));
		plug = PlugState.of(MAC);
		plug.online = true;
	}

	@After
	public void tearDown() {
		TestSupport.stopCloud();
	}

	@Test
	public void plugSwitchedOnFromItsRowIsOnWhenTheListIsReadAgain() {
		ActivityController<DeviceListActivity> list = openList();
		// A newly added plug starts switched off, so its row's switch is unchecked.
		CheckBox sw = row(list.get()).findViewById(R.id.deviceSwitch);
		assertFalse(sw.isChecked());
		sw.performClick();
		assertTrue(TestSupport.waitFor(() -> plug.switchStatus == HFConstants.DEVICE_SWITCH_OPENED));
		// The first list is torn down so that the second list's check mark comes from the cloud
		// and not from the clicked view.
		list.pause().stop().destroy();

		DeviceListActivity again = openList().get();
		assertTrue(TestSupport.waitFor(() -> ((CheckBox) row(again).findViewById(R.id.deviceSwitch)).isChecked()));
	}

	@Test
	public void eachTimerKindMadeInAddTimerComesBack() {
		DeviceDetailActivity detail = openDetail();
		// Makes one timer of each kind: a single time, a pair of times, a single time on days 1
		// and 7, and a pair on day 3. Times are typed the way the picker writes them, with
		// unpadded minutes such as 21:5.
		HFDeviceTimer[] made = { make(detail, "7:30", null), make(detail, "7:30", "21:5"),
				make(detail, "6:0", null, R.id.tv_day1, R.id.tv_day7),
				make(detail, "22:15", "23:45", R.id.tv_day3) };

		// A new detail reads the timers back from the cloud, so its rows show what was stored.
		detail = openDetail();
		LinearLayout rows = detail.findViewById(R.id.timerContainer);
		assertEquals(4, rows.getChildCount());
		for (int i = 0; i < made.length; i++) {
			// The rows come back in the order the timers were made, and each shows the text
			// TimerUtil builds for the timer that AddTimerActivity returned.
			assertEquals(TimerUtil.getTimeStringAndStatus(made[i], detail), text(rows.getChildAt(i), R.id.timeAndStatus));
		}
		// Days 1 and 7 become bits 0 and 6, with bit 7 set: 0x01 + 0x40 + 0x80 = 0xC1. Day 2,
		// which make picks and then cancels, is absent.
		assertEquals(TimerUtil.parseWeekTimer(detail, (byte) 0xC1), text(rows.getChildAt(2), R.id.daySet));
		// Day 3 alone is bit 2 plus bit 7: 0x04 + 0x80 = 0x84.
		assertEquals((byte) 0x84, ((HFWeekDayPairDeviceTimer) made[3]).flag);

		// The list row shows the first timer made.
		DeviceListActivity list = openList().get();
		assertTrue(TestSupport.waitFor(() -> text(row(list), R.id.timer)
				.equals(TimerUtil.getTimeStringAndStatus(made[0], list))));
	}

	@Test
	public void toggledOffComesBackDisabledAndDeletedIsGone() {
		for (int seq = 0; seq < 6; seq++) {
			plug.answer(new HFWeekDayDeviceTimer(seq, 2, (byte) 0x9F, (byte) 8, (byte) seq, true).toHexString());
		}
		DeviceDetailActivity detail = openDetail();
		LinearLayout rows = detail.findViewById(R.id.timerContainer);
		assertEquals(6, rows.getChildCount());
		// With seqs 0 to 5 taken there is no free seq, so the add button is refused with the
		// max-count toast.
		detail.findViewById(R.id.addTimer).performClick();
		assertEquals(detail.getString(R.string.msg_timer_equal_max_count), ShadowToast.getTextOfLatestToast());

		// Toggling row 0 disables timer seq 0 on the plug.
		rows.getChildAt(0).findViewById(R.id.timerIsValid).performClick();
		assertTrue(TestSupport.waitFor(() -> timers().get(0).disabled));
		// A long press on the last row opens a menu whose first item removes that timer, seq 5,
		// leaving five rows.
		rows.getChildAt(5).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestSupport.waitFor(() -> rows.getChildCount() == 5));

		detail = openDetail();
		LinearLayout rows2 = detail.findViewById(R.id.timerContainer);
		assertEquals(5, rows2.getChildCount());
		// After reopening, row 0 is still off and the last row, seq 4, is still on, so the
		// remaining timers keep their seqs.
		assertFalse(((ToggleButton) rows2.getChildAt(0).findViewById(R.id.timerIsValid)).isChecked());
		assertTrue(((ToggleButton) rows2.getChildAt(4).findViewById(R.id.timerIsValid)).isChecked());
		assertEquals(4, timers().get(4).seq);
		// Clicking a disabled timer's row shows the disabled toast.
		rows2.getChildAt(0).performClick();
		assertEquals(detail.getString(R.string.msg_disabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTimeAndTwoEqualTimesAreRefused() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddTimerActivity.class).putExtra("mac", MAC);
		AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, in).setup().get();
		// the time picker dialog sets the time
		add.findViewById(R.id.timerContainer).performClick();
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.TimePicker timePicker = picker.findViewById(R.id.timepicker);
		timePicker.setCurrentHour(9);
		timePicker.setCurrentMinute(5);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TextView time = add.findViewById(R.id.time);
		assertTrue(TestSupport.waitFor(() -> "9:5".equals(time.getText().toString())));
		((TextView) add.findViewById(R.id.time)).setText("");
		// The time field was emptied after the picker filled it, which shows that saving checks
		// the field's text itself.
		add.findViewById(R.id.hd_btn_right).performClick();
		assertEquals(add.getString(R.string.msg_time_is_empty), ShadowToast.getTextOfLatestToast());
		setTimes(add, "7:30", "7:30");
		add.findViewById(R.id.hd_btn_right).performClick();
		// Equal start and end times of a pair are refused as well, and neither refusal closes the
		// screen.
		assertEquals(add.getString(R.string.msg_timer_cannot_same), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	private List<HFDeviceTimer> timers() {
		return HFDeviceTimer.parseTimers(plug.answer(HFConstants.L2DATA_QUERY_ALL_TIMER));
	}

	/** Adds a timer from the detail's add button and hands AddTimerActivity's result back to the detail. */
	private static HFDeviceTimer make(DeviceDetailActivity detail, String time, String time2, int... days) {
		detail.findViewById(R.id.addTimer).performClick();
		// The add button starts AddTimerActivity for a result, and its intent, with what the
		// detail put in it, is used to build the screen here.
		Intent in = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, in).setup().get();
		((ToggleButton) add.findViewById(R.id.timerTogggle)).setChecked(true);
		setTimes(add, time, time2);
		// a day picked and then cancelled is dropped
		add.findViewById(R.id.periodContainer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_day2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		if (days.length > 0) {
			add.findViewById(R.id.periodContainer).performClick();
			Dialog repeat = ShadowDialog.getLatestDialog();
			for (int day : days) {
				repeat.findViewById(day).performClick();
			}
			repeat.findViewById(R.id.positiveButton).performClick();
		}
		add.findViewById(R.id.hd_btn_right).performClick();
		// Saving is asynchronous, so the looper runs until the screen finishes.
		assertTrue(TestSupport.waitFor(add::isFinishing));
		Intent result = shadowOf(add).getResultIntent();
		// Robolectric does not pass a result between separately built activities, so it is handed
		// to the detail directly.
		shadowOf(detail).receiveResult(in, Activity.RESULT_OK, result);
		// The timer the screen put in its result becomes the expected value for later checks.
		return (HFDeviceTimer) result.getSerializableExtra("deviceTimer");
	}

	private static void setTimes(AddTimerActivity add, String time, String time2) {
		((TextView) add.findViewById(R.id.time)).setText(time);
		// Turning on the paired switch and filling time2 makes a pair timer, and a null time2
		// leaves the timer single.
		if (time2 != null) {
			((ToggleButton) add.findViewById(R.id.pairedSwitch)).setChecked(true);
			((TextView) add.findViewById(R.id.time2)).setText(time2);
		}
	}

	/** A detail of the plug, once its timers are read from the cloud. */
	private static DeviceDetailActivity openDetail() {
		Device device = new Device();
		device.mac = MAC;
		device.mode = 2;
		device.online = true;
		device.deviceName = "Lamp";
		// The device goes in as a serializable extra under "device".
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("device", device);
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, in).setup().get();
		// The dialog taken right after setup is the detail's loading tip, and it closes once the
		// timers have been read, so later checks see the rows.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.waitFor(() -> !tip.isShowing()));
		return detail;
	}

	/** The device list, read from the cloud as AppService's broadcast makes it. */
	private static ActivityController<DeviceListActivity> openList() {
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
		// This is the action AppService broadcasts. Sending it here makes the list query the cloud
		// without a running service.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("REMOTE_QUERY_BROADCAST_ACTION"));
		// The wait ends once row 0 exists and its switch is visible, the sign that the cloud's
		// answer has reached the row.
		assertTrue(TestSupport.waitFor(() -> row(list.get()) != null
				&& row(list.get()).findViewById(R.id.deviceSwitch).getVisibility() == View.VISIBLE));
		return list;
	}

	private static View row(DeviceListActivity list) {
		// Only row 0 is read, because each test has one device in the account.
		return ((ListView) list.findViewById(R.id.deviceList)).getChildAt(0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
