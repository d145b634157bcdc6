/*
 * Shows one device passed in the launching intent under the "device" extra: its thumbnail,
 * editable name, local or remote mode and its timer list. renderView reads the device and starts a
 * query for all its timers; a result for this MAC replaces the device's timer list, and
 * renderTimer redraws the rows. Saving the name, toggling a timer and deleting a timer each send a
 * request task keyed by the device MAC, and the shared Device object is changed in place. Timers
 * added or edited in AddTimerActivity come back under request code 8192 and are merged into the
 * list by seq before the list is redrawn.
 */
package com.meltetro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenretor.AppConstants;
import com.fenretor.NetworkAsyncTask.TaskCallback;
import com.fenretor.po.Device;
import com.fenretor.ui.AppToast;
import com.fenretor.ui.WebLoadingTipDialog;
import com.fenretor.util.DensityUtil;
import com.fenretor.util.LogUtil;
import com.hf.HFConstants;
import com.meltetro.R;
import com.hf.l.LocalDealer;
import com.hf.u.http.DeviceGetReq;
import com.hf.u.http.DeviceModifyReq;
import com.hf.u.http.DeviceSetReq;
import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFModifyDevice;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.po.HFWeekDayPairDeviceTimer;
import com.hf.u.task.DeviceGetTask;
import com.hf.u.task.DeviceModifyTask;
import com.hf.u.task.DeviceSetTask;
import com.hf.u.util.TimerUtil;
import com.solrovik.MeltetroConstants;
import com.solrovik.activity.MainActivityAdapter;
import com.solrovik.storage.DeviceSharePref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailActivity extends MainActivityAdapter {

	private DeviceDetailActivity me = this;
	/**
	 * Set in renderView from the "device" extra; the listeners below read it and change its name,
	 * type and timerList directly.
	 */
	private Device mDevice;
	private Button mResetDevice;
	private EditText mDeviceNameET;
	/**
	 * mGetTimerTask is a field so that its own success callback can read the response from the
	 * task's rsp.
	 */
	private DeviceGetTask mGetInfoTask,mGetTimerTask;
	private TextView mDeviceModeWord;
	private ImageView mImageView;
	/**
	 * Kept so deviceTypeSelect can close the type dialog after a choice is made.
	 */
	private Dialog mDeviceTypeDialog;
	
	/**
	 * Device type id to thumbnail, filled in beforeRender; a type with no entry gives null, so
	 * setImageDrawable shows no image.
	 */
	private Map<Integer,Drawable> deviceThumbMap = new HashMap<Integer,Drawable>();

	/**
	 * Handles no messages; it exists only to be returned by getHandler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void afterRender(Bundle savedInstanceState) {
		
		mTitle.setText(me.getString(R.string.page_title_device_detail));
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(me.getString(R.string.btn_save));
		mRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(AppConstants.NETWORK_ACCESSABLE){
					final DeviceModifyReq req = new DeviceModifyReq();
					// The callback is built before the request fields are set, but it reads
					// req.deviceInfo.name only on success, after execute, so it stores the name
					// that was actually sent, not whatever the text field holds by then.
					DeviceModifyTask deviceModifyTask = new DeviceModifyTask(me, new TaskCallback() {
						
						@Override
						public void success() {
							mDevice.deviceName = req.deviceInfo.name;
							AppToast.showLong(me, me.getString(R.string.msg_modify_device_success));
							// Also stores the local copy of mac, name, type and id, so other
							// screens reading DeviceSharePref see the new name.
							DeviceSharePref.getInstance().save(me, mDevice.mac, mDevice.deviceName, mDevice.deviceType, mDevice.deviceId);
						}
						
						@Override
						public void fail() {}
					});
					
					// The type sent is the current mDevice.deviceType, so a thumbnail chosen
					// through deviceTypeSelect reaches the server only when Save is pressed.
					req.deviceInfo = new HFModifyDevice();
					req.deviceInfo.id = mDevice.deviceId;
					req.deviceInfo.name = mDeviceNameET.getText().toString();
					req.deviceInfo.type = mDevice.deviceType;
					deviceModifyTask.execute(req);
				}else{
					AppToast.showShort(me, me.getString(R.string.msg_network_unavailable));
				}
				
			}
		});
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.device_detail);
		
		mDeviceModeWord = (TextView)findViewById(R.id.deviceModeWord);
		
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			Serializable sobj = bundle.getSerializable("device");
			if(sobj != null){
				mDevice = (Device)sobj;
				
				mImageView = (ImageView) findViewById(R.id.deviceThumb);
				mImageView.setImageDrawable(deviceThumbMap.get(mDevice.deviceType));
				
				mDeviceNameET = (EditText)findViewById(R.id.deviceName);
				mDeviceNameET.setText(mDevice.deviceName);
				
				// The remote label needs both isRemote() and no IP; a remote device with a known
				// IP is labelled local.
				if(mDevice.isRemote()&&mDevice.ip==null){
					mDeviceModeWord.setText(me.getString(R.string.msg_remote));
				}else{
					mDeviceModeWord.setText(me.getString(R.string.msg_local));
				}
				
				
				mImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A new dialog is built on every tap and stored in mDeviceTypeDialog,
						// replacing any earlier reference.
						mDeviceTypeDialog = new Dialog(me);
						mDeviceTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = LayoutInflater.from(me);
						View view = inflater.inflate(R.layout.device_type_dialog, null);
						
						TextView titleTv = (TextView) view.findViewById(R.id.title);
						titleTv.setText(me.getString(R.string.label_device_type_select));
						
						mDeviceTypeDialog.setContentView(view);
						mDeviceTypeDialog.show();
						
					}
				});
			}
		}
		
		Button addTimer = (Button)findViewById(R.id.addTimer);
		addTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(AppConstants.NETWORK_ACCESSABLE){
					Intent intent = new Intent(me, AddTimerActivity.class);
					intent.putExtra("mac", mDevice.mac);
					// A device already at HFConstants.TIMER_MAX_COUNT timers gets a message
					// instead of the add screen.
					if(mDevice.timerList.size()>=HFConstants.TIMER_MAX_COUNT){
						AppToast.showLong(me, me.getString(R.string.msg_timer_equal_max_count));
					}else{
						// TimerUtil picks an unused seq for the new timer; -1 means none was
						// found, and then the tap does nothing.
						int seq = TimerUtil.getNewSeq(mDevice.timerList);
						if(seq!=-1){
							intent.putExtra("seq", seq);
							// 8192 is the same request code the edit path uses, so
							// onActivityResult handles both the same way.
							startActivityForResult(intent, 8192);
						}
					}
				}else{
					AppToast.showShort(me, me.getString(R.string.msg_network_unavailable));
				}
				
			}
		});
		

		mResetDevice = (Button)findViewById(R.id.resetDevice);
		// Reset is confirmed in a custom dialog; only the positive button calls resetDevice, and
		// both buttons close the dialog first.
		mResetDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final Dialog dialog = new Dialog(me);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = LayoutInflater.from(me);
				View view = inflater.inflate(R.layout.custom_alert_dialog, null);
				
				TextView titleTv = (TextView) view.findViewById(R.id.title);
				titleTv.setText(me.getString(R.string.msg_confirm_reset_device));
				
				TextView messageTv = (TextView) view.findViewById(R.id.message);
				messageTv.setText(me.getString(R.string.msg_confirm_reset_device));
				
				Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
				Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
				
				negativeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				positiveButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						resetDevice(mDevice);
					}
				});
				
				dialog.setContentView(view);
				dialog.show();
				
			}
		});
		
		// Query the timers stored on the device
		DeviceGetReq timerReq = new DeviceGetReq();
		// The request input maps the device MAC to the command string sent to it.
		timerReq.input.put(mDevice.mac,HFConstants.L2DATA_QUERY_ALL_TIMER);
		
		mGetTimerTask = new DeviceGetTask(me, new TaskCallback() {
			
			@Override
			public void success() {
				// Both outcomes dismiss the loading tip.
				WebLoadingTipDialog.getInstance(me).dismiss();
				// If there is no response or no entry for this MAC, renderTimer is not called and
				// the container keeps its layout content.
				if(mGetTimerTask.rsp!=null){
					Map<String,ArrayList<HFDeviceTimer>> map = mGetTimerTask.rsp.timerMap;
					ArrayList<HFDeviceTimer> deviceTimers = map.get(mDevice.mac);
					if(deviceTimers!=null){
						mDevice.timerList = deviceTimers;
						renderTimer(mDevice);
					}
				}
			}
			
			@Override
			public void fail() {
				WebLoadingTipDialog.getInstance(me).dismiss();
				// On failure the rows are drawn from whatever timerList the device arrived with.
				renderTimer(mDevice);
				AppToast.showLong(me, me.getString(R.string.msg_query_device_timer_fail));
			}
		});
		
		mGetTimerTask.execute(timerReq); 
		
	}

	/**
	 * The tapped view's tag must be a String holding an integer type id; a null tag is ignored,
	 * and any other text makes parseInt throw NumberFormatException. The change stays local until
	 * Save sends it.
	 */
	public void deviceTypeSelect(View view){
		Object tag = view.getTag();
		if(tag!=null){
			
			mDevice.deviceType = Integer.parseInt((String) tag);
			
			mImageView.setImageDrawable(deviceThumbMap.get(mDevice.deviceType));
			
			if(mDeviceTypeDialog!=null){
				mDeviceTypeDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void beforeRender(Bundle savedInstanceState) {
		super.beforeRender(savedInstanceState);
		
		// Each type constant maps to its own drawable; deviceTypeSelect and renderView look
		// thumbnails up here.
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_LIGHT, me.getResources().getDrawable(R.drawable.light));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_WATER_HEATER, me.getResources().getDrawable(R.drawable.water_heater));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_RICE_COOKER, me.getResources().getDrawable(R.drawable.rice_cooker));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_KETTLE, me.getResources().getDrawable(R.drawable.kettle));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_AIR_CONDITION, me.getResources().getDrawable(R.drawable.air_condition));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_DEFAULT, me.getResources().getDrawable(R.drawable.default_type));
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Rebuilds the timer rows from scratch: the container is emptied, then one inflated row is
	 * added per timer. A null list leaves it empty. It runs after the timer query, after a delete
	 * succeeds and after a timer comes back from the add or edit screen.
	 */
	private void renderTimer(final Device device) {

		LinearLayout timerContainer = (LinearLayout) findViewById(R.id.timerContainer);
		timerContainer.removeAllViews();
		
		final List<HFDeviceTimer> timerList = device.timerList;
		if(timerList==null){
			return;
		}
		for (int i=0;i<timerList.size();i++) {
			final HFDeviceTimer timer = timerList.get(i);
			LayoutInflater inflater = LayoutInflater.from(me);
			View timerItem = inflater.inflate(R.layout.device_timer_item,null);
			
			TextView daySet = (TextView)timerItem.findViewById(R.id.daySet);
			// Only the two week-day timer types fill the day text; for any other type the row
			// keeps the layout's default.
			if(timer instanceof HFWeekDayDeviceTimer){
				daySet.setText(TimerUtil.parseWeekTimer(me,((HFWeekDayDeviceTimer) timer).flag));
			}else if(timer instanceof HFWeekDayPairDeviceTimer){
				daySet.setText(TimerUtil.parseWeekTimer(me,((HFWeekDayPairDeviceTimer) timer).flag));
			}

			ToggleButton timerIsValid = (ToggleButton) timerItem.findViewById(R.id.timerIsValid);
			// Checked means enabled. The state is set before the listener is attached, so drawing
			// a row does not send a request.
			timerIsValid.setChecked(!timer.disabled);
			timerIsValid.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					
					if(AppConstants.NETWORK_ACCESSABLE){
						// The timer is changed before the request is built, so toHexString encodes
						// the new disabled flag; this task is created without a callback.
						timer.setDisabled(!isChecked);
						final DeviceSetReq req = new DeviceSetReq();
						req.input.put(device.mac, timer.toHexString());
						DeviceSetTask task = new DeviceSetTask(me);
						task.execute(req);
					}else{
						AppToast.showShort(me, me.getString(R.string.msg_network_unavailable));
					}
					
				}
			});
			
			TextView timeAndStatus = (TextView) timerItem.findViewById(R.id.timeAndStatus);
			timeAndStatus.setText(TimerUtil.getTimeStringAndStatus(timer, me));
			// Each row is 60dp high, converted to pixels for the current screen density.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(me, 60.0F));
			timerContainer.addView(timerItem, params);

			// A tap opens the edit screen through TimerLayoutClickListener; a long press offers
			// the timer manage menu.
			timerItem.setOnClickListener(new TimerLayoutClickListener(timer));
			timerItem.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {

					
					AlertDialog.Builder builder = new AlertDialog.Builder(me);
					builder.setTitle(me.getString(R.string.dialog_title_timer_manage));
					builder.setCancelable(true);
					
					builder.setItems(R.array.timerManage , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Index 0, the first entry of R.array.timerManage, deletes the timer;
							// any other entry does nothing.
							switch(which){
							case 0:
								// Delete the timer with this sequence number on the device
								final DeviceSetReq deleteReq = new DeviceSetReq();
								// The seq byte is two hex digits: 0, then timer.seq (0 to 5).
								String deleteCommand = HFConstants.L2DATA_DELETE_TIMER_SINGLE_PREFIX + "0" + timer.seq;
								deleteReq.input.put(mDevice.mac, deleteCommand);
								DeviceSetTask task = new DeviceSetTask(me, new TaskCallback() {
									
									@Override
									public void success() {
										// The local list loses the timer only after the device
										// confirms the delete; then the rows are rebuilt.
										mDevice.timerList.remove(timer);
										renderTimer(mDevice);
									}
									
									@Override
									public void fail() {}
								});
								task.execute(deleteReq);
								
								break;
							default:
								break;
							}
						}
					});
					
					builder.show();
					return true;
				}
			});
			
			// The background depends on the row's position. For example, with 3 timers row 0 gets
			// the top shape, row 1 the middle and row 2 the bottom; a lone timer gets the shape
			// rounded at both ends.
			if(timerList.size()==1){
				timerItem.setBackgroundResource(R.drawable.base_list_top_bot);
			}else if(i==0){
				timerItem.setBackgroundResource(R.drawable.base_list_top); 
			} else if(i==(timerList.size()-1)){
				timerItem.setBackgroundResource(R.drawable.base_list_bot); 
			} else {
				timerItem.setBackgroundResource(R.drawable.base_list_mid); 
			}
		}
	}

	/**
	 * Holds the timer for one row. An enabled timer is sent to AddTimerActivity as the
	 * "deviceTimer" extra along with the MAC; a disabled one only shows a message.
	 */
	class TimerLayoutClickListener implements OnClickListener{
		private HFDeviceTimer timer;
		public TimerLayoutClickListener(HFDeviceTimer timer){
			this.timer = timer;
		}

		@Override
		public void onClick(View v) {
			if(AppConstants.NETWORK_ACCESSABLE){
				if(timer.disabled){
					AppToast.showShort(me, me.getString(R.string.msg_disabled));
				}else{
					Intent intent = new Intent(me, AddTimerActivity.class);
					intent.putExtra("deviceTimer", timer);
					intent.putExtra("mac", mDevice.mac);
					startActivityForResult(intent, 8192);
				}
			}else{
				AppToast.showShort(me, me.getString(R.string.msg_network_unavailable));
			}
			
		}
	}

	/**
	 * Reset works only for a device reached locally; a remote device shows the need-local message,
	 * otherwise LocalDealer gets the device's IP and MAC.
	 */
	private void resetDevice(Device device) {
		if(device.isRemote()){
			AppToast.showShort(me,me.getString(R.string.msg_need_local));
		}else{
			LocalDealer.resetDevice(device.ip, device.mac);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(this," onActivityResult  resultCode : " + resultCode+",requestCode:"+requestCode);

		// Only RESULT_OK replies under code 8192 carrying a "deviceTimer" extra change the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 8192:
				Serializable obj = data.getSerializableExtra("deviceTimer");
				if(obj!=null){
					HFDeviceTimer timer = (HFDeviceTimer)obj;
					
					// Merge by seq. With list seqs [0, 2], a returned seq 2 is found at index 1,
					// which is removed, and the new timer is appended, so an edited timer moves to
					// the end; a returned seq 3 is not found and is simply appended.
					int i=0;
					boolean updateAction = false;
					for(;i<mDevice.timerList.size();i++){
						HFDeviceTimer hfTimer = mDevice.timerList.get(i);
						if (hfTimer.seq==timer.seq) {
							updateAction = true;
							break;
						}
					}
					
					if(!updateAction){
						mDevice.timerList.add(timer);
					}else{
						mDevice.timerList.remove(i);
						mDevice.timerList.add(timer);
					}
					renderTimer(mDevice);
				}
				break;
			default:
				break;
			}
		}

	}

}
