/*
 * Exercises account flows through the screens against the cloud that setUp starts and tearDown
 * stops around each test. Assertions read toasts, started intents and the account saved on disk
 * through Account.readUserFromFS. Cloud replies arrive in the background, so every check polls
 * with TestSupport.waitFor or waitToast instead of asserting at once. The static helpers loggedIn,
 * register, submit, waitToast and open are shared with CloudDeviceTest.
 */
package com.meltetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenretor.AppConfig;
import com.fenretor.AppConstants;
import com.fenretor.user.Account;
import com.meltetro.R;
import com.meltetro.SplashActivity;
import com.meltetro.TestSupport;
import com.meltetro.activity.DeviceListActivity;
import com.meltetro.activity.LoginActivity;
import com.meltetro.activity.ModifyPwdActivity;
import com.meltetro.activity.PersonInfoActivity;
import com.meltetro.activity.RegistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

/** Accounts through the screens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * PHONE also serves as the user name: login types it in the phone field, and the saved
	 * account's userName must equal it.
	 */
	static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		TestSupport.freshStart();
		TestSupport.wifiConnected();
		TestSupport.startCloud();
	}

	@After
	public void tearDown() {
		TestSupport.stopCloud();
	}

	@Test
	public void registerLoginAndTheSplashLogsInByItself() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registWord).performClick();
		// open pops the intent the register link queued, checks that it targets RegistActivity and
		// builds the screen from it.
		RegistActivity regist = open(login, RegistActivity.class);
		register(regist, " " + PHONE + " ", "pw1"); // registered without the spaces
		assertTrue(TestSupport.waitFor(regist::isFinishing));
		assertEquals(regist.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());

		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// A second registration of the same phone, even with another password, must be refused
		// with error_phone_used.
		register(again, PHONE, "other");
		assertTrue(waitToast(again.getString(R.string.error_phone_used)));

		// This number was never registered, so the cloud must report the user as unknown.
		submit(login, "13900000000", "pw1");
		assertTrue(waitToast(login.getString(R.string.error_username_not_exist)));
		submit(login, PHONE, "wrong");
		assertTrue(waitToast(login.getString(R.string.error_password_not_correct)));
		// Failed logins must leave no account on disk.
		assertNull(Account.readUserFromFS());

		// A successful login finishes the screen, opens the device list and saves the user with
		// the password as typed, a positive sid and isSave set.
		submit(login, PHONE, "pw1");
		assertTrue(TestSupport.waitFor(login::isFinishing));
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Account saved = Account.readUserFromFS();
		assertEquals(PHONE, saved.userName);
		assertEquals("pw1", saved.password);
		assertTrue(saved.sid > 0 && saved.isSave);

		// a new process: the splash logs in with the saved account (10011 -> device list)
		TestSupport.restartProcess();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(splash::isFinishing));
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// the same with the cloud no longer knowing the user: 10013 -> login screen
		TestSupport.startCloud();
		// The account saved by the earlier login is still on disk, so the new splash tries it
		// against the restarted cloud.
		TestSupport.restartProcess();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(splash::isFinishing));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personInfoPasswordAndLogout() {
		loggedIn();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		TextView phone = info.findViewById(R.id.phone);
		TextView email = info.findViewById(R.id.email);
		TextView name = info.findViewById(R.id.displayName);
		// The screen fills its fields from the cloud after opening, so the phone is polled; the
		// display name is then expected to show the phone as well.
		assertTrue(TestSupport.waitFor(() -> PHONE.contentEquals(phone.getText())));
		assertEquals(PHONE, name.getText().toString());
		email.setText("a@b.c");
		name.setText("Ann");
		info.mRightBtn.performClick();
		assertTrue(waitToast(info.getString(R.string.msg_modify_userinfo_success)));
		// A new screen loads again from the cloud, so matching values show the edit was stored
		// there and not only in the old views.
		info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		TextView email2 = info.findViewById(R.id.email);
		assertTrue(TestSupport.waitFor(() -> "a@b.c".contentEquals(email2.getText())));
		assertEquals("Ann", ((TextView) info.findViewById(R.id.displayName)).getText().toString());

		ModifyPwdActivity pwd = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// The wrong old password must be refused; after the right one, the account on disk must
		// carry the new password.
		changePassword(pwd, "bad", "pw2");
		assertTrue(waitToast(pwd.getString(R.string.error_old_password_invalid)));
		changePassword(pwd, "pw1", "pw2");
		assertTrue(waitToast(pwd.getString(R.string.msg_modify_password_success)));
		assertEquals("pw2", Account.readUserFromFS().password);

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.findViewById(R.id.logoutBtn).performClick();
		// runFor(100) gives queued work time before the latest dialog is read; confirming must
		// open the login screen and remove the saved account.
		TestSupport.runFor(100);
		shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOn(R.id.positiveButton);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertNull(Account.readUserFromFS());
	}

	@Test
	public void cloudStoppedGivesTheNetworkToast() {
		TestSupport.stopCloud();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the cloud stopped, login must show the app's literal network text, set
		// AppConstants.EXIST_ERROR and stay on the login screen.
		submit(login, PHONE, "pw1");
		assertTrue(waitToast("网络未连接!"));
		assertTrue(AppConstants.EXIST_ERROR);
		assertFalse(login.isFinishing());
	}

	@Test
	public void cloudNotAnsweringGivesTheTimeoutToast() throws Exception {
		// a listener whose backlog is full: further connects hang until they time out
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The web port lives in AppConfig's private static prop, reached by reflection; the change
		// is process-wide, so finally puts the old value back even when an assertion fails.
		Field prop = AppConfig.class.getDeclaredField("prop");
		prop.setAccessible(true);
		Properties config = (Properties) prop.get(null);
		String port = config.getProperty("APP_WEB_PORT");
		Socket[] fill = new Socket[3];
		try {
			// Backlog 1 and no accept: the three connects, each with a 300 ms limit, fill the
			// queue, and a connect that times out is simply ignored.
			for (int i = 0; i < fill.length; i++) {
				fill[i] = new Socket();
				try {
					fill[i].connect(new InetSocketAddress("127.0.0.1", silent.getLocalPort()), 300);
				} catch (SocketTimeoutException full) {
				}
			}
			// The port is switched only once the queue is full, so the app's own connect is the
			// one that hangs until it gives the timeout toast.
			config.setProperty("APP_WEB_PORT", String.valueOf(silent.getLocalPort()));
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			submit(login, PHONE, "pw1");
			assertTrue(waitToast(AppConstants.ERROR_NETWORK_TIMEOUT));
		} finally {
			config.setProperty("APP_WEB_PORT", port);
			for (Socket s : fill) {
				// An entry stays null if an exception left the loop before it was created.
				if (s != null) {
					s.close();
				}
			}
			silent.close();
		}
	}

	/** Registers PHONE / pw1 and logs in through the login screen. */
	static void loggedIn() {
		// Each wait ensures that the cloud call has finished before the next screen acts, so the
		// login always finds the user registered.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		register(regist, PHONE, "pw1");
		assertTrue(TestSupport.waitFor(regist::isFinishing));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, PHONE, "pw1");
		assertTrue(TestSupport.waitFor(login::isFinishing));
	}

	/**
	 * The same password goes into both fields so the mismatch check passes.
	 */
	static void register(Activity regist, String phone, String password) {
		((TextView) regist.findViewById(R.id.phone)).setText(phone);
		((TextView) regist.findViewById(R.id.password)).setText(password);
		((TextView) regist.findViewById(R.id.confirm_password)).setText(password);
		regist.findViewById(R.id.registBtn).performClick();
	}

	static void submit(Activity login, String userName, String password) {
		((TextView) login.findViewById(R.id.phone)).setText(userName);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submitBtn).performClick();
	}

	private static void changePassword(ModifyPwdActivity pwd, String oldPwd, String newPwd) {
		((TextView) pwd.findViewById(R.id.oldPassword)).setText(oldPwd);
		((TextView) pwd.findViewById(R.id.newPassword)).setText(newPwd);
		((TextView) pwd.findViewById(R.id.newPasswordAgain)).setText(newPwd);
		pwd.mRightBtn.performClick();
	}

	/**
	 * Compares with the latest toast only, so a toast of the same text left by an earlier step
	 * satisfies it at once.
	 */
	static boolean waitToast(String text) {
		return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T open(Activity from, Class<T> clz) {
		// Pops the next intent started by from, so it must be called once per start; building from
		// that intent passes its extras to the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(clz.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(clz, next).setup().get();
	}
}
