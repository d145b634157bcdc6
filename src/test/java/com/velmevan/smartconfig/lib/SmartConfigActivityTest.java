/*
 * Tests the Wi-Fi pairing screen against SmartConfigStub, which startModules brings up on
 * TestSupport.MODULE_IP and the screen's SMART_CONFIG_PORT with the test SSID, Wi-Fi password and
 * the given module macs. A test types the password, taps connect and waits for either the
 * unsaved-module screen or toasts: one per configured module, then a timeout message.
 * SMART_CONFIG_TIMEOUT is cut to 1500 where a run must end by timing out, and tearDown stops the
 * stub even when a test fails.
 */
package com.velmevan.smartconfig.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;

import com.meltetro.TestSupport;
import com.meltetro.activity.MeltetroSmartConfigActivity;
import com.meltetro.activity.MeltetroUnSavedModuleListActivity;
import com.velmevan.demo.SmartConfigActivityDemoBak;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SmartConfigStub;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {
	private SmartConfigStub modules;

	@Before
	public void setUp() {
		TestSupport.wifiConnected();
	}

	@After
	public void tearDown() {
		if (modules != null) {
			modules.stop();
		}
	}

	private void startModules(String... macs) throws Exception {
		modules = SmartConfigStub.start(TestSupport.MODULE_IP, SmartConfigActivity.SMART_CONFIG_PORT,
				TestSupport.SSID, TestSupport.WIFI_PASSWORD, macs);
	}

	private static void connect(SmartConfigActivity a, String pwd) {
		a.pwdEt.setText(pwd);
		a.connectBtn.performClick();
	}

	@Test
	public void oneModulePairedOpensUnsavedList() throws Exception {
		startModules("ACCF23000001");
		final MeltetroSmartConfigActivity a = Robolectric.setupActivity(MeltetroSmartConfigActivity.class);
		assertEquals(TestSupport.SSID, a.ssidEt.getText().toString());
		// Single-device mode is the default and reads as 1; choosing the multiple option gives -1.
		assertEquals(1, a.deviceCountMode);
		a.showPwd.performClick();
		assertTrue(a.pwdEt.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		connect(a, TestSupport.WIFI_PASSWORD);
		// The progress dialog stays up while pairing runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MeltetroUnSavedModuleListActivity.class.getName(), next.getComponent().getClassName());
		// In single mode the first answer ends pairing: its mac is toasted, the dialog closes and
		// the unsaved list opens.
		assertEquals("Device ACCF23000001 configured", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void severalModulesGiveAToastEach() throws Exception {
		startModules("ACCF23000001", "ACCF23000002");
		final MeltetroSmartConfigActivity a = Robolectric.setupActivity(MeltetroSmartConfigActivity.class);
		a.deviceCountGroup.check(com.meltetro.R.id.deviceCountMultipe);
		assertEquals(-1, a.deviceCountMode);
		a.SMART_CONFIG_TIMEOUT = 1500;

		connect(a, TestSupport.WIFI_PASSWORD);
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		// In multiple mode the screen keeps listening until the timeout, so both module toasts
		// come first and the timeout toast is the third and last; the unsaved list still opens.
		assertTrue(ShadowToast.showedToast("Device ACCF23000001 configured"));
		assertTrue(ShadowToast.showedToast("Device ACCF23000002 configured"));
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Configuration timed out", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordTimesOut() throws Exception {
		startModules("ACCF23000001");
		final MeltetroSmartConfigActivity a = Robolectric.setupActivity(MeltetroSmartConfigActivity.class);
		a.SMART_CONFIG_TIMEOUT = 1500;

		// With a password other than TestSupport.WIFI_PASSWORD no module is expected to answer, so
		// only the timeout toast appears and no screen starts.
		connect(a, "wrong-pass");
		assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0));
		assertEquals("Configuration timed out", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wifiOffShowsItsMessage() {
		TestSupport.networkOff();
		Activity a = Robolectric.setupActivity(MeltetroSmartConfigActivity.class);
		connect((SmartConfigActivity) a, TestSupport.WIFI_PASSWORD);
		assertEquals("Wi-Fi is not connected", ShadowToast.getTextOfLatestToast());
		// With the network off, connect stops before pairing, so no dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void demoPairsToo() throws Exception {
		startModules("ACCF23000009");
		// The demo screen shares the pwdEt and connectBtn fields that connect uses, so the same
		// helper drives it.
		SmartConfigActivityDemoBak a = Robolectric.setupActivity(SmartConfigActivityDemoBak.class);
		connect(a, TestSupport.WIFI_PASSWORD);
		assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0));
		assertEquals("Device ACCF23000009 configured", ShadowToast.getTextOfLatestToast());
	}
}
