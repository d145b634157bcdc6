package com.meltetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenretor.AppConstants;
import com.fenretor.po.Device;
import com.fenretor.service.AppBindService;
import com.fenretor.service.AppService;
import com.hf.l.LocalDealer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.ModuleStub;
import stubs.PlugState;

/** The modules on the LAN (stubs.ModuleStub on 127.0.0.2) through the screens. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
	static final String A = "ACCF23000011", B = "ACCF23000012", C = "ACCF23000013";
	/**
	 * The session from setUp, which cloud adds to every request.
	 */
	private long sid;
	private ModuleStub modules;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
		TestSupport.wifiConnected();
		TestSupport.startCloud();
		AppConstants.NETWORK_ACCESSABLE = true;
		sid = TestSupport.signIn("u2", "p2");
	}

	@After
	public void tearDown() {
		if (modules != null) {
			modules.stop();
		}
		LocalDealer.shutdown();
		TestSupport.stopCloud();
	}

	private JSONObject cloud(JSONObject body) throws Exception {
		return TestSupport.cloud(body.put("sid", sid));
	}

	/** Mac in the account, and its module running (added to the account, switched as given). */
	private PlugState added(String mac, int switchStatus) throws Exception {
		cloud(new JSONObject("{cmd:deviceAdd,deviceInfo:{mac:" + mac + ",name:Lamp,type:1}}"));
		modules = ModuleStub.start(TestSupport.MODULE_IP, 38899, mac);
		// added marks the module as bound to an account and switchStatus sets its switch. In these
		// tests 2 shows as a checked switch and 1 as unchecked.
		PlugState plug = PlugState.of(mac);
		plug.added = true;
		plug.switchStatus = switchStatus;
		return plug;
	}

	private static DeviceListActivity openList() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// The broadcast stands in for AppService's, so the list queries right away.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("REMOTE_QUERY_BROADCAST_ACTION"));
		return list;
	}

	private static CheckBox onSwitch(DeviceListActivity list) {
		View row = ((ListView) list.findViewById(R.id.deviceList)).getChildAt(0);
		CheckBox sw = row == null ? null : (CheckBox) row.findViewById(R.id.deviceSwitch);
		// Returns null unless row 0's switch is shown and checked, so waiting on it waits for the
		// switch to show as on.
		return sw != null && sw.getVisibility() == View.VISIBLE && sw.isChecked() ? sw : null;
	}

	private static int rows(Activity screen, int listId) {
		// Counts the adapter's items rather than the views that have been laid out.
		return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
	}

	@Test
	public void listMarksAnAddedModuleOnlineWithItsLanState() throws Exception {
		added(A, 2).online = false; // the cloud doesn't see it: only the LAN does
		DeviceListActivity list = openList();
		// The switch is checked from the module's LAN state, since the cloud has the plug as
		// offline.
		assertTrue(TestSupport.waitFor(() -> onSwitch(list) != null));
		((ListView) list.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
		Device device = (Device) shadowOf(list).getNextStartedActivity().getSerializableExtra("device");
		// The device passed to the detail carries the address the module answered from.
		assertEquals(TestSupport.MODULE_IP, device.ip);
	}

	@Test
	public void switchGoesOverTheLanWhenTheCloudFailsAndComesBackWhenTheModuleIsGone() throws Exception {
		PlugState plug = added(A, 1);
		DeviceListActivity list = openList();
		// One row means the cloud's list has arrived before the cloud is stopped.
		assertTrue(TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.deviceList)).getChildCount() == 1));
		TestSupport.stopCloud();
		((CheckBox) list.findViewById(R.id.deviceSwitch)).performClick();
		// With the cloud stopped, the switch request can reach the module only over the LAN.
		assertTrue(TestSupport.waitFor(() -> plug.switchStatus == 2));

		modules.stop();
		modules = null;
		// A second on both clocks lets the app's LAN side run after the module stops answering.
		TestSupport.runFor(1000);
		onSwitch(list).performClick();
		assertTrue(TestSupport.waitFor(() -> onSwitch(list) != null
				&& list.getString(R.string.msg_operate_fail).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, plug.switchStatus);
	}

	@Test
	public void resetBringsTheModuleBackIntoTheUnsavedList() throws Exception {
		PlugState plug = added(A, 2);
		Device device = new Device();
		device.mac = A;
		device.ip = TestSupport.MODULE_IP;
		device.online = true;
		// The detail is opened directly, so the UDP link that the device list would have made is
		// created here.
		LocalDealer.createUDPBroad(TestSupport.MODULE_IP); // as the device list left it
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("device", device);
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, in).setup().get();
		detail.findViewById(R.id.resetDevice).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		assertFalse(confirm.isShowing());
		// The reset clears the module's account mark and sets its switch to 1.
		assertTrue(TestSupport.waitFor(() -> !plug.added && plug.switchStatus == 1));

		MeltetroUnSavedModuleListActivity unsaved = Robolectric.buildActivity(MeltetroUnSavedModuleListActivity.class)
				.setup().get();
		// The reset module answers as unsaved, so the unsaved list shows it.
		assertTrue(TestSupport.waitFor(() -> rows(unsaved, R.id.unSavedList) == 1));
	}

	@Test
	public void unsavedListSavesTwoCheckedModulesInTheCloudAndOnTheModules() throws Exception {
		modules = ModuleStub.start(TestSupport.MODULE_IP, 38899, B + "/H2/S2", C, A);
		MeltetroUnSavedModuleListActivity unsaved = Robolectric.buildActivity(MeltetroUnSavedModuleListActivity.class)
				.setup().get();
		ListView list = unsaved.findViewById(R.id.unSavedList);
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3));
		unsaved.findViewById(R.id.selectAll).performClick();
		// The select-all click is given time to settle before A is unticked.
		TestSupport.runFor(100);
		for (int i = 0; i < 3; i++) { // A unticked again
			View row = list.getChildAt(i);
			if (A.equals(((TextView) row.findViewById(R.id.moduleMac)).getText().toString())) {
				row.findViewById(R.id.checkBoxItem).performClick();
			}
		}
		unsaved.findViewById(R.id.saveToServerBtn).performClick();
		// Saving finishes the screen and opens the device list.
		assertTrue(TestSupport.waitFor(unsaved::isFinishing));
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(unsaved).getNextStartedActivity().getComponent().getClassName());
		// Both ticked modules are marked added on the module side, while A stays unmarked.
		assertTrue(TestSupport.waitFor(() -> PlugState.of(B).added && PlugState.of(C).added));
		assertFalse(PlugState.of(A).added);
		org.json.JSONArray devices = cloud(new JSONObject("{cmd:deviceQueryByGroup}")).getJSONArray("devices");
		// The cloud holds exactly the two saved devices.
		assertEquals(2, devices.length());
		// each device has keys of its own
		assertFalse(devices.getJSONObject(0).getString("localKey").equals(devices.getJSONObject(1).getString("localKey")));
	}

	@Test
	public void unsavedListRefreshClosesItsDialogAfterFiveSeconds() {
		MeltetroUnSavedModuleListActivity unsaved = Robolectric.buildActivity(MeltetroUnSavedModuleListActivity.class)
				.setup().get();
		unsaved.findViewById(R.id.hd_btn_right).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		// Only the looper clock moves here: at 4.9 s the tip still shows, and the next 0.1 s,
		// reaching 5 s, closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(tip.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(tip.isShowing());
	}

	@Test
	public void entryScreenStartsAppServiceWhoseBroadcastFillsTheList() throws Exception {
		added(A, 2);
		MeltetroActivity entry = Robolectric.buildActivity(MeltetroActivity.class).setup().get();
		// Robolectric only records startService, so the service is built from that intent below
		// and given a start command directly.
		Intent start = shadowOf(entry).getNextStartedService();
		// The ip extra is the broadcast address that wifiConnected set up.
		assertEquals(TestSupport.MODULE_IP, start.getStringExtra("ip"));
		Intent next = shadowOf(entry).getNextStartedActivity();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		ServiceController<AppService> service = Robolectric.buildService(AppService.class, start).create()
				.startCommand(0, 1);
		try {
			assertTrue(TestSupport.waitFor(() -> onSwitch(list) != null));
			assertEquals("Lamp", ((TextView) list.findViewById(R.id.deviceName)).getText().toString());
		} finally {
			// The service is destroyed in finally so it does not outlive a failed wait.
			service.destroy();
		}
	}

	@Test
	public void appBindServiceHeartbeatReachesTheModule() throws Exception {
		MeltetroUnSavedModuleListActivity unsaved = Robolectric.buildActivity(MeltetroUnSavedModuleListActivity.class)
				.setup().get();
		// The list's own heartbeat runs with no module present, so any row that appears later
		// comes from the bound service's heartbeat.
		TestSupport.runFor(2500); // its own heartbeat found nothing
		modules = ModuleStub.start(TestSupport.MODULE_IP, 38899, B);
		ServiceController<AppBindService> service = Robolectric.buildService(AppBindService.class).create().bind();
		// The bound service's heartbeat is aimed at the module address, and the module's reply
		// fills the unsaved list.
		service.get().startHeartBeat(TestSupport.MODULE_IP);
		try {
			assertTrue(TestSupport.waitFor(() -> rows(unsaved, R.id.unSavedList) == 1));
		} finally {
			// The service is unbound before it is destroyed, the order in which a bound service is
			// taken down.
			service.unbind().destroy();
		}
	}
}
