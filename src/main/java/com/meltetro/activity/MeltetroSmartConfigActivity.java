package com.meltetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltetro.R;
import com.velmevan.smartconfig.lib.ConfigStatus;
import com.velmevan.smartconfig.lib.LoadingTipDialog;
import com.velmevan.smartconfig.lib.SmartConfigActivity;

/**
 * Fills in the screen, texts and callbacks for the SmartConfig flow inherited from
 * SmartConfigActivity. renderView sets the timeout and tip strings, binds the inherited view
 * fields to this layout and turns the device-count radio choice into deviceCountMode 1 or -1. The
 * overridden hooks show toasts or the shared loading dialog, and onSuccess opens
 * MeltetroUnSavedModuleListActivity.
 */
public class MeltetroSmartConfigActivity extends SmartConfigActivity {

	private MeltetroSmartConfigActivity  me = this;
	private Button mLeftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		
		// Timeout value of 30000 handed to the inherited flow; it is set before any configuration
		// can start.
		SMART_CONFIG_TIMEOUT = 30000;
		
		// TIP_DEVICE_CONFIG_SUCCESS is used as a format pattern, with the device MAC as its
		// argument.
		TIP_CONFIGURING_DEVICE = me.getString(R.string.tip_configuring_device);
		TIP_DEVICE_CONFIG_SUCCESS = me.getString(R.string.tip_device_config_success);
		TIP_WIFI_NOT_CONNECTED = me.getString(R.string.tip_wifi_not_connected);
		
		setContentView(R.layout.smart_config);
		
		// These fields are inherited, so they must be bound here before the base flow reads them.
		connectBtn = (Button) findViewById(R.id.connect);
		ssidEt = (TextView) findViewById(R.id.ssid);
		pwdEt = (EditText) findViewById(R.id.pwd);
		showPwd = (CheckBox) findViewById(R.id.showPwd);
		deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
		
		deviceCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The single-device choice gives mode 1; any other checked button gives -1.
				if(checkedId==R.id.deviceCountSingle){
					me.deviceCountMode = 1;
				} else {
					me.deviceCountMode = -1;
				}
				
			}
		});
		
		View mLeft = findViewById(R.id.hd_btn_left);
	    // The back button is optional in the layout, so it is wired only when found.
	    if(mLeft!=null){
	    	mLeftBtn = (Button)mLeft;
	    	mLeftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					me.onBackPressed();
					
				}
			});
	    }
	    
	    TextView titleTv = (TextView) findViewById(R.id.hd_title);
	    titleTv.setText(me.getString(R.string.page_title_add_device));

	}
	
	@Override
	protected void onSuccess(ConfigStatus configStatus){
		// Mode 1 shows the success text with the reported MAC; mode -1 shows the timeout tip; any
		// other value shows no toast. In every case the unsaved-module list is opened next.
		if( me.deviceCountMode == 1 ){
			Toast.makeText(me, String.format(me.getString(R.string.tip_device_config_success), configStatus.mac),Toast.LENGTH_SHORT).show();
		}else if(me.deviceCountMode == -1){
			Toast.makeText(me, me.getString(R.string.tip_timeout),Toast.LENGTH_LONG).show();
		}
		
		Intent intent = new Intent(me,MeltetroUnSavedModuleListActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onSingleConfigTimeout(){
		Toast.makeText(me, me.getString(R.string.tip_timeout),Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	protected void onShowConfigDialog(){
		// Uses the same shared LoadingTipDialog instance that onDismissConfigDialog closes.
		LoadingTipDialog.getInstance(me).show(TIP_CONFIGURING_DEVICE);
	}
	
	@Override
    protected void onDismissConfigDialog(){
    	LoadingTipDialog.getInstance(me).dismiss();
    }
	
	@Override
	protected void onShowDeviceConfigSuccessMsg(String mac){
		Toast.makeText(me, String.format(TIP_DEVICE_CONFIG_SUCCESS, mac),Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onShowWifiNotConnectedMsg(){
		Toast.makeText(me, TIP_WIFI_NOT_CONNECTED,Toast.LENGTH_SHORT).show();
	}
	
    
    
}
