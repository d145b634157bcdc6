package com.meltetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenretor.AppConstants;
import com.fenretor.user.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;
import stubs.PlugState;

/** What the tests share: the host's Wi-Fi, waiting on the app's threads, the cloud stand-in, a clean start. */
public final class TestSupport {
	public static final String SSID = "MeltetroLab";
	public static final String WIFI_PASSWORD = "lab-pass-1";
	/** The module stand-in's loopback address; the app's Wi-Fi broadcast address points at it. */
	public static final String MODULE_IP = "127.0.0.2";
	public static final int CLOUD_PORT = 18080;

	private static CloudServer cloud;

	private TestSupport() {
	}

	/** Wi-Fi connected to SSID, DHCP address 127.0.0.2/32, so WifiAdmin's broadcast address is MODULE_IP. */
	public static void wifiConnected() {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the low byte. 127 is the first octet and 2 << 24 puts
		// 2 in the last, giving 127.0.0.2.
		dhcp.ipAddress = 127 | (2 << 24);
		// An all-ones mask makes the subnet a single address, so the broadcast address equals that
		// address.
		dhcp.netmask = 0xffffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** No network at all. */
	public static void networkOff() {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper, with its clock going on as real time does, until cond holds or 10 s pass.
	 */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			// Each round advances the looper clock by 20 ms and runs what falls due, then sleeps
			// 20 ms of wall time so threads outside the looper move on too. That allows at most
			// about 250 rounds in the 10 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/** Lets the main looper and the app's threads run for ms of both clocks. */
	public static void runFor(long ms) {
		long end = System.nanoTime() + ms * 1_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
		// A last idle runs tasks that are already due without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so the caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** A fresh cloud stand-in with no users and plugs in their first state. */
	public static void startCloud() {
		// Stopping first means a repeated call leaves only the new server running.
		stopCloud();
		// Plug states are cleared so that no test sees another test's switches or timers.
		PlugState.clearAll();
		cloud = CloudServer.start(CLOUD_PORT);
	}

	public static void stopCloud() {
		if (cloud != null) {
			cloud.stop();
			cloud = null;
		}
	}

	/** One request to the cloud stand-in, as the app's tasks post it; its reply. */
	public static JSONObject cloud(JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CLOUD_PORT + "/usvc").openConnection();
			// Setting doOutput makes HttpURLConnection send the body as a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			// An HTTP error status makes getInputStream throw, which surfaces as an AssertionError
			// just like an unreadable reply.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A new user of the cloud stand-in, logged in; the session goes to the app's account. */
	public static long signIn(String userName, String password) {
		try {
			JSONObject user = new JSONObject().put("userName", userName).put("password", password);
			// The registration reply is not read. The same user object then gets cmd set to login,
			// so both requests carry the same name and password.
			cloud(new JSONObject().put("cmd", "regist").put("userInfo", user));
			long sid = cloud(user.put("cmd", "login")).getLong("sid");
			// The sid goes straight into the Account singleton.
			Account.getSingle().sid = sid;
			return sid;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The process as at its first start: no saved login, no recorded error, no tip dismissed. */
	public static void freshStart() {
		// restartProcess runs first so that no account is held in memory when Account.getNew is
		// called.
		restartProcess();
		Account.getNew().clearUserInfo();
		// These static flags outlive a test, so each start resets them.
		AppConstants.EXIST_ERROR = false;
		AppConstants.LOADING_TIP_DISMISS_NOW = false;
	}

	/** Forgets the account held in memory, as a new process would; the saved one stays. */
	public static void restartProcess() {
		try {
			Field user = Account.class.getDeclaredField("user");
			user.setAccessible(true);
			// Passing null as the target works because the user field is static.
			user.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
