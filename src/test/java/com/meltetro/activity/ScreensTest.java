/*
 * Drives the app's screens one by one and checks two things: each form rejects empty or malformed
 * input with the right toast, and each button or drawer entry starts the expected activity. Every
 * test opens a screen with open, which runs it through Robolectric's setup so its views are laid
 * out and clickable. It then clicks views and reads back either the latest toast or the next
 * started intent through the small helpers. next pops that intent and also keeps it in the static
 * last, so a test reads extras from last right after calling next.
 */
package com.meltetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretor.po.Device;
import com.fenretor.service.AppService;
import com.meltetro.R;
import com.meltetro.SplashActivity;
import com.meltetro.TestSupport;
import com.solrovik.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The input checks and links of the screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		TestSupport.freshStart();
	}

	private static <T extends Activity> T open(Class<T> clz, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible;
		// open(clz) passes no intent, for screens that are opened without extras here.
		return Robolectric.buildActivity(clz, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> clz) {
		return open(clz, null);
	}

	private static String toast() {
		// Only the most recent toast is returned, so after a click that shows none this still
		// gives an earlier toast; callers that only check navigation ignore the value click
		// returns.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks view id of a, returns the latest toast. */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return toast();
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Class name of the next activity a started (null if none), and its intent in last. */
	private static Intent last;

	private static String next(Activity a) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next start after the one read before, and null once nothing more was started.
		last = shadowOf(a).getNextStartedActivity();
		return last == null ? null : last.getComponent().getClassName();
	}

	/** Waits until the cloud task the screen started on opening has ended (its loading tip closed). */
	private static void taskEnded() {
		// The dialog is captured before waiting, so a dialog shown later cannot take its place;
		// this relies on the loading tip being the latest dialog right after the screen opens.
		final Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.waitFor(() -> !tip.isShowing()));
	}

	@Test
	public void splashWithoutAccountOpensLogin() {
		TestSupport.wifiConnected();
		SplashActivity a = open(SplashActivity.class);
		// The splash moves on only after background work, so the test polls with peek, which
		// leaves the intent queued for next to read.
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), next(a));
		// The service start is read through the application's shadow, not the activity's.
		assertEquals(AppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginChecksAndLinks() {
		LoginActivity a = open(LoginActivity.class);
		// With every field empty the username check fires first; once the phone is filled the
		// password check is next, which pins the order of the checks.
		assertEquals(str(R.string.msg_form_input_username), click(a, R.id.submitBtn));
		set(a, R.id.phone, "13800000000");
		assertEquals(str(R.string.msg_form_input_password), click(a, R.id.submitBtn));
		// The forgot-password link is expected to show this literal text rather than a string
		// resource.
		assertEquals("Server does not support", click(a, R.id.findBackPwd));
		click(a, R.id.registWord);
		assertEquals(RegistActivity.class.getName(), next(a));
	}

	@Test
	public void registChecks() {
		RegistActivity a = open(RegistActivity.class);
		// Each step fills only the field whose check just failed, fixing the order: phone empty,
		// phone format ("12345" fails, an 11-digit number passes), password empty, then mismatch
		// ("abc" against "abd").
		assertEquals(str(R.string.error_phone_not_empty), click(a, R.id.registBtn));
		set(a, R.id.phone, "12345");
		assertEquals(str(R.string.error_phone_invalid), click(a, R.id.registBtn));
		set(a, R.id.phone, "13800000000");
		assertEquals(str(R.string.error_password_not_empty), click(a, R.id.registBtn));
		set(a, R.id.password, "abc");
		set(a, R.id.confirm_password, "abd");
		assertEquals(str(R.string.error_password_not_equal), click(a, R.id.registBtn));
	}

	@Test
	public void findBackPwdEmptyPhone() {
		FindBackPwdActivity a = open(FindBackPwdActivity.class);
		// The right header button submits; with nothing typed the expected message is the email
		// prompt.
		assertEquals(str(R.string.msg_form_input_email), click(a, R.id.hd_btn_right));
	}

	@Test
	public void drawerLinks() {
		TestSupport.wifiConnected();
		DeviceListActivity a = open(DeviceListActivity.class);
		final DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// The drawer is opened through the header's left button before its entries are clicked.
		a.mLeftBtn.performClick();
		final View left = a.findViewById(R.id.leftDrawer);
		// Robolectric draws no frames, so the drawer's slide is stepped here as draw() would step it.
		assertTrue(TestSupport.waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(left);
		}));
		click(a, R.id.personInfo);
		assertEquals(PersonInfoActivity.class.getName(), next(a));
		click(a, R.id.help);
		assertEquals(WebViewActivity.class.getName(), next(a));
		// last holds the intent that next just read, so this extra belongs to the help link's
		// start.
		assertEquals("www/help.html", last.getStringExtra("webUrl"));
		click(a, R.id.about);
		assertEquals(AboutActivity.class.getName(), next(a));
		click(a, R.id.addDeviceBtn);
		assertEquals(MeltetroSmartConfigActivity.class.getName(), next(a));
		click(a, R.id.unSavedBtn);
		assertEquals(MeltetroUnSavedModuleListActivity.class.getName(), next(a));
		click(a, R.id.logoutBtn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancelling the logout confirmation must close the dialog and start nothing, so next
		// returns null.
		confirm.findViewById(R.id.negativeButton).performClick();
		assertFalse(confirm.isShowing());
		assertNull(next(a));
	}

	/**
	 * Opens the detail screen with a fixed device as its "device" extra, varying only ip; the mode
	 * label depends on it, a non-null ip giving msg_local and null giving msg_remote. It waits for
	 * the screen's opening task so later clicks don't overlap it.
	 */
	private static DeviceDetailActivity detail(String ip) {
		Device d = new Device();
		d.mac = "ACCF23000099";
		d.deviceName = "Lamp";
		d.deviceType = 1;
		d.mode = 2;
		d.ip = ip;
		DeviceDetailActivity a = open(DeviceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("device", d));
		taskEnded();
		return a;
	}

	@Test
	public void deviceDetail() {
		assertEquals(str(R.string.msg_local), ((TextView) detail("127.0.0.2").findViewById(R.id.deviceModeWord)).getText());
		DeviceDetailActivity a = detail(null);
		assertEquals("Lamp", ((TextView) a.findViewById(R.id.deviceName)).getText().toString());
		assertEquals(str(R.string.msg_remote), ((TextView) a.findViewById(R.id.deviceModeWord)).getText());
		ImageView thumb = (ImageView) a.findViewById(R.id.deviceThumb);
		thumb.performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		assertTrue(types.isShowing());
		// The type picker's entries carry string tags; tag "3" must close the picker and set the
		// thumb to the rice_cooker drawable.
		types.getWindow().getDecorView().findViewWithTag("3").performClick();
		assertFalse(types.isShowing());
		assertEquals(R.drawable.rice_cooker, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		click(a, R.id.resetDevice);
		// Confirming reset on the device opened with a null ip must toast msg_need_local.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(str(R.string.msg_need_local), toast());
	}

	@Test
	public void personInfoAndPasswordChecks() {
		PersonInfoActivity p = open(PersonInfoActivity.class);
		// Waiting here keeps a late result of the opening task from landing after the fields are
		// set below.
		taskEnded();
		set(p, R.id.phone, "");
		assertEquals(str(R.string.msg_form_input_phone), click(p, R.id.hd_btn_right));
		set(p, R.id.phone, "13800000000");
		set(p, R.id.email, "");
		assertEquals(str(R.string.msg_form_input_email), click(p, R.id.hd_btn_right));
		click(p, R.id.modifyPwd);
		assertEquals(ModifyPwdActivity.class.getName(), next(p));

		// Opened on its own; its checks run in the order old password empty, new password empty,
		// then mismatch ("new1" against "new2").
		ModifyPwdActivity m = open(ModifyPwdActivity.class);
		assertEquals(str(R.string.error_old_password_not_empty), click(m, R.id.hd_btn_right));
		set(m, R.id.oldPassword, "old");
		assertEquals(str(R.string.error_password_not_empty), click(m, R.id.hd_btn_right));
		set(m, R.id.newPassword, "new1");
		set(m, R.id.newPasswordAgain, "new2");
		assertEquals(str(R.string.error_password_not_equal), click(m, R.id.hd_btn_right));
	}

	@Test
	public void aboutScreen() {
		AboutActivity a = open(AboutActivity.class);
		// The label is the appVersion text and the apkVersionName text joined by one space.
		assertEquals(str(R.string.appVersion) + " " + str(R.string.apkVersionName),
				((TextView) a.findViewById(R.id.appVersion)).getText().toString());
		// The upgrade check is expected to show this literal text.
		assertEquals("Server not support!", click(a, R.id.appCheckUpgrade));
		click(a, R.id.aboutus);
		assertEquals(WebViewActivity.class.getName(), next(a));
		assertEquals("www/about_us.html", last.getStringExtra("webUrl"));
	}

	@Test
	public void testUiButtons() {
		TestUIActivity a = open(TestUIActivity.class);
		click(a, R.id.login);
		assertEquals(LoginActivity.class.getName(), next(a));
		click(a, R.id.deviceList);
		assertEquals(DeviceListActivity.class.getName(), next(a));
		click(a, R.id.deviceDetail);
		assertEquals(DeviceDetailActivity.class.getName(), next(a));
	}
}
