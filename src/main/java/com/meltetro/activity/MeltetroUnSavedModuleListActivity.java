/*
 * Lists modules found on the local network that are not yet added, lets the user tick them, and
 * registers each ticked one with the server. onCreate wires the list, a select-all box and the
 * save button, then opens a UDP broadcast on the Wi-Fi broadcast address and sends a heartbeat.
 * Lists of heartbeat responses arrive on mHandler and rebuild mModuleList; the adapter shows that
 * list and the save button reads its isChecked flags. The header refresh button sends another
 * heartbeat and shows a loading dialog, which a delayed message closes after five seconds.
 */
package com.meltetro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenretor.AppConstants;
import com.fenretor.NetworkAsyncTask;
import com.fenretor.ui.WebLoadingTipDialog;
import com.fenretor.util.ResUtil;
import com.hf.HFConstants;
import com.meltetro.R;
import com.hf.l.LocalDealer;
import com.hf.l.po.HeartBeatLRsp;
import com.hf.u.http.DeviceAddReq;
import com.hf.u.http.DeviceAddRsp;
import com.hf.u.po.HFAddDevice;
import com.hf.u.task.DeviceAddTask;
import com.velmevan.smartconfig.lib.WifiAdmin;
import com.solrovik.MeltetroConstants;
import com.solrovik.activity.MainActivityAdapter;
import com.solrovik.storage.DeletedDeviceSharePref;
import com.solrovik.storage.DeviceSharePref;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MeltetroUnSavedModuleListActivity extends MainActivityAdapter {
	/**
	 * Shared by reference with the adapter, so the handler's rebuild and the checkbox listeners
	 * change both what the list shows and what save sends.
	 */
	private List<Module> mModuleList = new ArrayList<Module>();
	private ModuleListAdapter mModuleListAdapter;
	private ListView mModuleListView;
	private MeltetroUnSavedModuleListActivity me = this;
	private WifiAdmin mWifiAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups need the content view that renderView sets to be in place already.
		mModuleListView = (ListView) this.findViewById(R.id.unSavedList);
		mModuleListAdapter = new ModuleListAdapter(mModuleList, me);
		mModuleListView.setAdapter(mModuleListAdapter);
		CheckBox selectAll = (CheckBox) this.findViewById(R.id.selectAll);
		selectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						// Sets every current module, then refreshes the rows so the visible
						// checkboxes match; with an empty list only the refresh happens.
						for (Module mod : mModuleList) {
							mod.isChecked = checked;
						}
						mModuleListAdapter.notifyDataSetChanged();
					}
				});

		Button saveBtn = (Button) this.findViewById(R.id.saveToServerBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// count numbers only the checked modules, and each request keeps its own number in
				// finalCount. The main page opens when the request numbered checkedCount, the last
				// one, succeeds.
				int checkedCount = 0;
				for (Module mod : mModuleList) {
					if (mod.isChecked) {
						checkedCount++;
					}
				}
				final int lastCount = checkedCount;
				int count = 0;
				for (final Module mod : mModuleList) {
					if (mod.isChecked) {
						count++;
						final int finalCount = count;
						final DeviceAddReq req = new DeviceAddReq();
						HFAddDevice device = new HFAddDevice();
						device.city = "";
						device.country = "";
						device.district = "";
						device.hardwareVer = "";
						Random rand = new SecureRandom();
						// Each device gets its own random keys: 16 and 12 hex digits.
						device.localKey = String.format("%016X", rand.nextLong());
						device.mac = mod.mac;
						device.name = mod.mac;
						device.needRemoteControl = true;
						// The serial is the fixed prefix plus five random digits, each from
						// nextInt(9) and so between 0 and 8; for example, draws of 3, 0, 8, 1 and
						// 5 append "30815".
						device.serialNo = "20130727A001" + rand.nextInt(9) + rand.nextInt(9) + rand.nextInt(9) + rand.nextInt(9)+ rand.nextInt(9);
						device.softwareVer = "";
						device.state = "";
						device.factoryId = 0;
						// The mask keeps the low 48 bits, so %012X gives exactly 12 digits; an
						// unmasked negative long would print 16.
						device.tempKey = String.format("%012X", rand.nextLong() & 0xFFFFFFFFFFFFL);
						device.type = MeltetroConstants.DEVICE_TYPE_DEFAULT;
						req.deviceInfo = device;

						// Each ticked module gets its own task, whose callback captures that
						// module, its request and its number.
						DeviceAddTask task = new DeviceAddTask(me,
								new NetworkAsyncTask.TaskCallbackWithArg() {
									@Override
									public void success(Object obj) {
										// On success the MAC is first recorded in the
										// deleted-device store; then the module is added locally
										// and saved with the server's device id.
										DeletedDeviceSharePref.getInstance()
												.save(me, mod.mac);
										DeviceAddRsp rsp = (DeviceAddRsp) obj;
										// The local add is sent five times, 200 ms apart, so the
										// callback spends about one second here before saving.
										for (int i = 0; i < 5; i++) {
											LocalDealer.addDevice(mod.ip,
													mod.mac);
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										DeviceSharePref.getInstance()
												.save(me,
														req.deviceInfo.mac,
														req.deviceInfo.name,
														req.deviceInfo.type,
														rsp.deviceId);
										//保存完成进入到主页面
										if(finalCount==lastCount){
											Class clz;
											try {
												// The main page class is loaded by name; if it is
												// not found, the error is only printed and this
												// screen stays open.
												clz = Class.forName(AppConstants.MAIN_PAGE_ACTIVITY);
												Intent intent = new Intent(me, clz);
												intent.putExtra(
														"headerTitle",
														me.getString(R.string.page_title_devicelist));
												me.startActivity(intent);
												me.finish();
											} catch (ClassNotFoundException e) {
												e.printStackTrace();
											}
										}
									}
								});
						task.execute(req);
					}
				}
			}
		});
		
		mWifiAdmin = new WifiAdmin(me);
		LocalDealer.createUDPBroad(mWifiAdmin.getBroadcastIp());
		LocalDealer.sendHeartBeat();
	}

	class ModuleListAdapter extends BaseAdapter {
		private List<Module> moduleList;
		private Context mContext;

		class ViewHolder {
			CheckBox checkBox;
			TextView mac;
		}

		/**
		 * One holder field is reused by every getView call; during each call it points only at the
		 * row being bound.
		 */
		ViewHolder holder;

		public ModuleListAdapter(List<Module> moduleList, Context mContext) {
			super();
			this.moduleList = moduleList;
			this.mContext = mContext;
		}

		public List<Module> getList() {
			return this.moduleList;
		}

		@Override
		public int getCount() {
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return moduleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.unsaved_module_list_item, null);
				holder = new ViewHolder();
				holder.mac = (TextView) convertView
						.findViewById(R.id.moduleMac);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBoxItem);
				convertView.setTag(holder);
			} else {
				// A recycled row brings back the holder stored in its tag, so its views are not
				// looked up again.
				holder = (ViewHolder) convertView.getTag();
			}
			final Module mod = moduleList.get(position);
			holder.mac.setText(mod.mac);
			// detach the recycled row's listener so it doesn't update another module
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(mod.isChecked);
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean checked) {
							// Writes straight to the shared Module, so save sees the tick without
							// a refresh.
							mod.isChecked = checked;
						}
					});
			return convertView;
		}
	}

	/**
	 * One row: mac and ip come from a heartbeat, the versions from a basic-info message, and
	 * isChecked decides whether save registers it.
	 */
	class Module {
		String mac;
		boolean isChecked;
		String hardwareVersion;
		String softwareVersion;
		String ip;

		public Module(String mac, String ip, boolean isChecked) {
			this.mac = mac;
			this.isChecked = isChecked;
			this.ip = ip;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HFConstants.WHAT_SEARCH_LOCAL_MODULES) {
				Object obj = msg.obj;
				if (obj != null) {
					List<HeartBeatLRsp> respList = (List<HeartBeatLRsp>) obj;
					// The list is rebuilt from scratch on each result, so earlier ticks are lost
					// and every module starts unchecked.
					mModuleList.clear();
					for (HeartBeatLRsp rsp : respList) {
						// Modules already added are skipped, and a MAC seen twice in one result is
						// kept once.
						if (!rsp.added) {
							boolean isExisted = false;
							for (Module mod : mModuleList) {
								if (rsp.mac.equals(mod.mac)) {
									isExisted = true;
									break;
								}
							}
							if (!isExisted)
								mModuleList.add(new Module(rsp.mac, rsp.ip,false));
						}
					}
					mModuleListAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == HFConstants.WHAT_QUERY_DEVICE_BASIC_INFO) {
				Bundle data = msg.getData();
				if (data != null) {
					for (Module mod : mModuleList) {
						// The first module whose MAC matches gets the hardware and software
						// versions; no match leaves the list unchanged.
						String mac = data.getString("mac");
						if (mod.mac.equals(mac)) {
							mod.hardwareVersion = data.getString(HFConstants.INTENT_BUNDLE_HARD_VERSION);
							mod.softwareVersion = data.getString(HFConstants.INTENT_BUNDLE_SOFT_VERSION);
							break;
						}
					}
				}
			} else if (msg.what == HFConstants.WHAT_CLEAR_LOADING_DIALOG) {
				// Sent five seconds after a refresh tap, this closes the dialog that the tap
				// opened.
				WebLoadingTipDialog.getInstance(me).dismiss();
			}
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
    @Override
    protected void renderView(Bundle savedInstanceState) {
    	setContentView(R.layout.smart_config_unsaved_module_list_layout);
    }
    
    @Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);
		this.mRightBtn.setVisibility(View.VISIBLE);
		this.mRightBtn.setBackgroundResource(R.drawable.hd_btn_refresh);
		// The right padding is set to the left value, keeping the horizontal padding equal on both
		// sides.
		this.mRightBtn.setPadding(mRightBtn.getPaddingLeft(), mRightBtn.getPaddingTop(), mRightBtn.getPaddingLeft(), mRightBtn.getPaddingBottom());
		this.mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebLoadingTipDialog.getInstance(me).show(ResUtil.getString(me, "msg_querying_unsaved_device"));
				LocalDealer.sendHeartBeat();
				mHandler.sendEmptyMessageDelayed(HFConstants.WHAT_CLEAR_LOADING_DIALOG, 5000);
			}
		});

		this.mLeftBtn.setVisibility(View.VISIBLE);
	}
}
