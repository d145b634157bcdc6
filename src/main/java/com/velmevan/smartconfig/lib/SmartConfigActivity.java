/*
 * Broadcasts the Wi-Fi credentials to modules over UDP and turns their answers into callbacks on a
 * subclass. onCreate calls renderView, which must set every view field, then wires the button, the
 * device-count mode and the password toggle. doConnect checks the Wi-Fi, reads the inputs on the
 * UI thread and hands them to configure on a background thread. configure resends the config every
 * SEND_INTERVAL while listening until the timeout. Every hook it calls is posted back to the UI
 * thread.
 */
package com.velmevan.smartconfig.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmevan.smartconfig.R;

/**
 * Sends the Wi-Fi SSID and password to the modules (smart config) and collects their answers.
 * Subclasses supply the layout, the texts and the messages.
 * <p>
 * A config is the UDP datagram "SMARTCONFIG &lt;ssid&gt; &lt;password&gt;" (both URL-encoded, UTF-8),
 * broadcast to the Wi-Fi's broadcast address on SMART_CONFIG_PORT; a module that took it answers
 * "SMARTCONFIG_OK &lt;mac&gt; &lt;ip&gt;".
 */
public abstract class SmartConfigActivity extends Activity {

	/** UDP port the modules listen on for smart config. */
	public static final int SMART_CONFIG_PORT = 48899;
	/** The config is sent again this often until the timeout. */
	private static final int SEND_INTERVAL = 500;

	/**
	 * The timeout is in milliseconds and is read once per doConnect, so a change applies only from
	 * the next connect.
	 */
	protected int SMART_CONFIG_TIMEOUT = 30000;
	/**
	 * When this is false, configure keeps sending but never reads answers, so the run ends only at
	 * the timeout.
	 */
	protected boolean RECEIVE_UDP_FLAG = true;
	protected String TIP_CONFIGURING_DEVICE;
	protected String TIP_DEVICE_CONFIG_SUCCESS;
	protected String TIP_WIFI_NOT_CONNECTED;

	protected Button connectBtn;
	protected TextView ssidEt;
	protected EditText pwdEt;
	protected CheckBox showPwd;
	protected RadioGroup deviceCountGroup;
	/** 1: one module, -1: several modules. */
	protected int deviceCountMode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderView(savedInstanceState);

		// A listener already set by renderView is kept; only a button without one gets doConnect.
		if (!connectBtn.hasOnClickListeners()) {
			connectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doConnect();
				}
			});
		}
		// Only the radio button checked at creation is read here; with none checked, the mode
		// stays 1.
		if (deviceCountGroup.getCheckedRadioButtonId() != View.NO_ID) {
			deviceCountMode = deviceCountGroup.getCheckedRadioButtonId() == R.id.deviceCountSingle ? 1 : -1;
		}
		ssidEt.setText(new WifiAdmin(this).getSSID());
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pwdEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				// Keeps the cursor at the end of the password after the display change.
				pwdEt.setSelection(pwdEt.getText().length());
			}
		});
	}

	/** Sends the SSID and password to the modules and reports their answers through the hooks. */
	protected void doConnect() {
		WifiAdmin wifiAdmin = new WifiAdmin(this);
		if (!wifiAdmin.isWifiConnected()) {
			onShowWifiNotConnectedMsg();
			return;
		}
		onShowConfigDialog();
		// These values are copied into finals so the worker thread never touches views or fields
		// that may change meanwhile.
		final String ssid = ssidEt.getText().toString();
		final String pwd = pwdEt.getText().toString();
		final String broadcastIp = wifiAdmin.getBroadcastIp();
		final int timeout = SMART_CONFIG_TIMEOUT;
		final int mode = deviceCountMode;
		new Thread(new Runnable() {
			@Override
			public void run() {
				configure(ssid, pwd, broadcastIp, timeout, mode);
			}
		}, "smart-config").start();
	}

	private void configure(String ssid, String pwd, String broadcastIp, int timeout, int mode) {
		ConfigStatus last = null;
		Set<String> macs = new HashSet<String>();
		DatagramSocket socket = null;
		try {
			// URL encoding keeps the three parts free of spaces. For example, SSID "My Home" with
			// password "a b" gives "SMARTCONFIG My+Home a+b".
			byte[] config = ("SMARTCONFIG " + URLEncoder.encode(ssid, "UTF-8") + " "
					+ URLEncoder.encode(pwd, "UTF-8")).getBytes("UTF-8");
			DatagramPacket out = new DatagramPacket(config, config.length,
					InetAddress.getByName(broadcastIp), SMART_CONFIG_PORT);
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// A short receive wait lets the loop resend on schedule and notice the end. With the
			// defaults, about 60 configs go out in 30 s.
			socket.setSoTimeout(100);
			byte[] buf = new byte[256];
			long end = System.currentTimeMillis() + timeout;
			// Zero makes the first pass send at once.
			long nextSend = 0;
			while (System.currentTimeMillis() < end) {
				if (System.currentTimeMillis() >= nextSend) {
					socket.send(out);
					nextSend = System.currentTimeMillis() + SEND_INTERVAL;
				}
				if (!RECEIVE_UDP_FLAG) {
					Thread.sleep(100);
					continue;
				}
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String[] parts = new String(in.getData(), 0, in.getLength(), "UTF-8").split(" ");
				// Anything but exactly three space-separated fields led by SMARTCONFIG_OK is
				// ignored.
				if (parts.length != 3 || !"SMARTCONFIG_OK".equals(parts[0])) {
					continue;
				}
				final ConfigStatus status = new ConfigStatus(parts[1], parts[2]);
				// In single mode the first valid answer ends the run. Returning here skips the end
				// report, while finally still closes the socket.
				if (mode == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onDismissConfigDialog();
							onSuccess(status);
						}
					});
					return;
				}
				// A module hears every resend, so its repeated answers are reported only once.
				// last holds the newest new module.
				if (macs.add(status.mac)) {
					last = status;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onShowDeviceConfigSuccessMsg(status.mac);
						}
					});
				}
			}
		} catch (IOException e) {
			// ends as a timeout
		} catch (InterruptedException e) {
			// ends as a timeout
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// In single mode, reaching this point always means a timeout. In multi mode onSuccess gets
		// the last new module, and with no answers only the dialog is dismissed.
		final ConfigStatus result = last;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onDismissConfigDialog();
				if (mode == 1) {
					onSingleConfigTimeout();
				} else if (result != null) {
					onSuccess(result);
				}
			}
		});
	}

	protected abstract void renderView(Bundle savedInstanceState);

	protected abstract void onSuccess(ConfigStatus configStatus);

	protected abstract void onSingleConfigTimeout();

	protected abstract void onShowConfigDialog();

	protected abstract void onDismissConfigDialog();

	protected abstract void onShowDeviceConfigSuccessMsg(String mac);

	protected abstract void onShowWifiNotConnectedMsg();
}
