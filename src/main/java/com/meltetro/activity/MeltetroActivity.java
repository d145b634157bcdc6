/*
 * Entry activity that sets up the app's constants and lets the main thread use the network, then
 * (re)starts AppService with the Wi-Fi broadcast IP and hands over to the device list. preprocess
 * does the service and navigation work and runs from renderView and again from onNewIntent.
 */
package com.meltetro.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.fenretor.AppSharePref;
import com.fenretor.activity.guide.GuideActivity;
import com.fenretor.service.AppService;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ToolUtil;
import com.meltetro.R;
import com.velmevan.smartconfig.lib.WifiAdmin;
import com.solrovik.MeltetroConstants;
import com.solrovik.activity.MainActivityAdapter;

public class MeltetroActivity extends MainActivityAdapter {

	private MeltetroActivity me = this;
	
	private WifiAdmin mWifiAdmin;
	
	/**
	 * Handles no messages; it exists only to be returned by getHandler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before anything that reads MeltetroConstants.
		MeltetroConstants.init(getApplication());
		
		// Allow network access on the main thread
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			// permitAll lifts every StrictMode thread check, not only the network one.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		
	}

	// Restarts the app service, then opens the device list
	private void preprocess(){
		AppSharePref.getInstance().getBoolean("loaded", false);
		mWifiAdmin = new WifiAdmin(me);
		final Intent serviceIntent = new Intent(this,AppService.class);
		// A running service is stopped first, so the start below creates it again with the new
		// extras.
		if(ToolUtil.isServiceRunning(AppService.class,me)){
			boolean stopFlag = stopService(serviceIntent);
			LogUtil.i(me,"Service has alreay running ...., stop service ... "+stopFlag);
		}
		
		
		int actionService = 1;
		// The action code and broadcast IP are passed to AppService as intent extras.
		serviceIntent.putExtra("appServiceAction", actionService);
		serviceIntent.putExtra("ip", mWifiAdmin.getBroadcastIp());
		startService(serviceIntent);
		
		boolean loaded = true;
		if(loaded){
			Intent intent = new Intent(me,DeviceListActivity.class); 
			intent.putExtra("headerTitle", me.getString(R.string.page_title_devicelist));
			me.startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from the device list does
			// not return here.
			me.finish();
		}else{
			Intent intent = new Intent(me,GuideActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent runs the service restart and hand-off again.
		preprocess();
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		preprocess();
	}

	@Override
	protected void afterRender(Bundle savedInstanceState) {
		
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

}
