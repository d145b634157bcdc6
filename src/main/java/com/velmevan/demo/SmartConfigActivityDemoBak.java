/*
 * Configures the inherited SmartConfigActivity flow and supplies its user feedback. renderView
 * sets the timeout to 30 seconds, turns on RECEIVE_UDP_FLAG and loads the three tip strings. It
 * then inflates the layout, wires the connect button to doConnect and maps the device-count radio
 * group to deviceCountMode. The overridden callbacks show and dismiss a LoadingTipDialog and
 * report success, timeout or no Wi-Fi connection as toasts.
 */
package com.velmevan.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevan.smartconfig.R;
import com.velmevan.smartconfig.lib.ConfigStatus;
import com.velmevan.smartconfig.lib.LoadingTipDialog;
import com.velmevan.smartconfig.lib.SmartConfigActivity;

public class SmartConfigActivityDemoBak extends SmartConfigActivity {
	/**
	 * Lets the anonymous listeners refer to the activity without writing
	 * SmartConfigActivityDemoBak.this.
	 */
	private SmartConfigActivityDemoBak me = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		// The inherited settings and tip strings are assigned before any view is set up, and the
		// callbacks below read the TIP_ fields.
		SMART_CONFIG_TIMEOUT = 30 * 1000;
		RECEIVE_UDP_FLAG = true;
		TIP_CONFIGURING_DEVICE = me.getString(R.string.tip_configuring_device);
		TIP_DEVICE_CONFIG_SUCCESS = me.getString(R.string.tip_device_config_success);
		TIP_WIFI_NOT_CONNECTED = me.getString(R.string.tip_wifi_not_connected);

		setContentView(R.layout.smart_config);
		connectBtn = (Button) findViewById(R.id.connect);
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doConnect();
			}
		});
		
		ssidEt = (TextView) findViewById(R.id.ssid);
		pwdEt = (EditText) findViewById(R.id.pwd);
		showPwd = (CheckBox) findViewById(R.id.showPwd);
		deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
		
		deviceCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.deviceCountSingle) {
					// 1 for the single-device button, -1 for any other checked button.
					me.deviceCountMode = 1;
				} else {
					me.deviceCountMode = -1;
				}
			}
		});
	}

	// 根据设备数量模式给出提示
	@Override
	protected void onSuccess(ConfigStatus configStatus) {
		// A mode other than 1 or -1 shows nothing. The success text gets the device MAC through
		// String.format, as in onShowDeviceConfigSuccessMsg.
		if (me.deviceCountMode == 1) {
			Toast.makeText(me, String.format(me.getString(R.string.tip_device_config_success), configStatus.mac), Toast.LENGTH_SHORT).show();
		} else if (me.deviceCountMode == -1) {
			Toast.makeText(me, me.getString(R.string.tip_timeout), Toast.LENGTH_LONG).show();
		}
	}

	// 单个设备配置超时会触发
	@Override
	protected void onSingleConfigTimeout() {
		Toast.makeText(me, me.getString(R.string.tip_timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onShowConfigDialog() {
		// Shows the text that renderView loaded into TIP_CONFIGURING_DEVICE.
		LoadingTipDialog.getInstance(me).show(TIP_CONFIGURING_DEVICE);
	}

	@Override
	protected void onDismissConfigDialog() {
		LoadingTipDialog.getInstance(me).dismiss();
	}
	
	@Override
	protected void onShowDeviceConfigSuccessMsg(String mac) {
		Toast.makeText(me, String.format(TIP_DEVICE_CONFIG_SUCCESS, mac), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onShowWifiNotConnectedMsg() {
		Toast.makeText(me, TIP_WIFI_NOT_CONNECTED, Toast.LENGTH_LONG).show();
	}
}
