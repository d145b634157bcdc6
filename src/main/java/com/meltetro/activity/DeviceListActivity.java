/*
 * Shows the user's devices as a list of rows with on/off switches, plus a side drawer with
 * account, help, about and logout actions, merging cloud and local-network data about the same
 * devices. A "REMOTE_QUERY_BROADCAST_ACTION" broadcast starts a group query task. The handler's
 * what == 2 branch then prunes, updates and sorts the shared mDeviceList, and runs info and timer
 * get tasks. These lead to queryLocalDevices, which sends a UDP heartbeat on Wi-Fi. Heartbeat and
 * local-query replies arrive as handler messages that mark devices reachable and set their switch
 * state. Toggling a row's switch calls setModule, which picks a cloud or local command path by
 * device.isRemote().
 */
package com.meltetro.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenretor.AppConstants;
import com.fenretor.AppTool;
import com.fenretor.NetworkAsyncTask.TaskCallback;
import com.fenretor.comparator.DeviceNameComparator;
import com.fenretor.comparator.DeviceOnlineComparator;
import com.fenretor.po.Device;
import com.fenretor.ui.AppAlertDialog;
import com.fenretor.ui.AppToast;
import com.fenretor.ui.WebLoadingTipDialog;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ToolUtil;
import com.fenretor.util.WifiAdmin;
import com.meltetro.R;
import com.hf.HFConstants;
import com.hf.l.LocalDealer;
import com.hf.l.po.HeartBeatLRsp;
import com.hf.l.po.LDevice;
import com.hf.u.http.DeviceDeleteReq;
import com.hf.u.http.DeviceGetReq;
import com.hf.u.http.DeviceSetReq;
import com.hf.u.http.DevieQueryByGroupReq;
import com.hf.u.po.HFDevice;
import com.hf.u.po.HFDeviceParsedObj;
import com.hf.u.po.HFDeviceQueryByGroupFilter;
import com.hf.u.po.HFDeviceTimer;
import com.hf.u.po.HFWeekDayDeviceTimer;
import com.hf.u.po.HFWeekDayPairDeviceTimer;
import com.hf.u.po.L2DataParsedObj;
import com.hf.u.task.DeviceDeleteTask;
import com.hf.u.task.DeviceGetTask;
import com.hf.u.task.DeviceQueryByGroupTask;
import com.hf.u.task.DeviceSetTask;
import com.hf.u.util.TimerUtil;
import com.solrovik.AppToolTemp;
import com.solrovik.MeltetroConstants;
import com.solrovik.activity.MainActivityAdapter;
import com.solrovik.storage.DeletedDeviceSharePref;
import com.solrovik.storage.DeviceSharePref;
import com.solrovik.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends MainActivityAdapter implements
		OnTouchListener {

	private long clickTime;
	/**
	 * Coordinates of the last ACTION_DOWN on the list in view pixels; pointX is compared with endX
	 * on ACTION_UP to detect a rightward swipe.
	 */
	private int pointX;
	private int pointY;
	/**
	 * Adapter position under the ACTION_DOWN point, read later both by the swipe-delete dialog and
	 * by DeleteAnimationListener when it removes the row.
	 */
	private int touchedPosition;
	private int endX;

	/**
	 * Alias of the activity so anonymous listeners and runnables can pass it as a Context without
	 * the Outer.this form.
	 */
	private DeviceListActivity me = this;

	/**
	 * Adapter over the exact list object it is given, with no copy, so changes made to mDeviceList
	 * appear only after notifyDataSetChanged is called.
	 */
	class DeviceListAdapter extends BaseAdapter {

		private List<Device> deviceList;
		private Context mContext;

		public DeviceListAdapter(List<Device> deviceList, Context mContext) {
			super();
			this.deviceList = deviceList;
			this.mContext = mContext;
		}

		public int getCount() {
			return deviceList.size();
		}

		public Object getItem(int position) {
			return deviceList.get(position);
		}

		/**
		 * Ids equal positions, so an id names a different device after the list is sorted or a row
		 * is removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView deviceThumb;

			TextView deviceName;
			TextView timer;
			TextView timerPeriod;

			CheckBox deviceSwitch;
			TextView deviceStatusWord;
		}

		/**
		 * One holder field shared by all rows; every getView call reassigns it from the new or
		 * recycled view before reading it.
		 */
		ViewHolder holder;

		public View getView(int position, View convertView, ViewGroup parent) {

			// A null convertView means no recycled row is available, so the layout is inflated and
			// its child views cached in the tag. Otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.device_list_item, null);

				holder = new ViewHolder();

				holder.deviceThumb = (ImageView) convertView
						.findViewById(R.id.deviceThumb);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.deviceName);
				holder.timer = (TextView) convertView.findViewById(R.id.timer);
				holder.timerPeriod = (TextView) convertView
						.findViewById(R.id.timerPeriod);
				holder.deviceSwitch = (CheckBox) convertView
						.findViewById(R.id.deviceSwitch);
				holder.deviceStatusWord = (TextView) convertView
						.findViewById(R.id.deviceStatusWord);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Device device = deviceList.get(position);

			// Thumbnail comes from deviceThumbMap, which afterRender fills; a type missing from
			// the map yields null, and setImageDrawable(null) leaves the row without an image.
			Drawable img = deviceThumbMap.get(device.deviceType);
			holder.deviceThumb.setImageDrawable(img);
			holder.deviceName.setText(device.deviceName);

			List<HFDeviceTimer> timerList = device.timerList;
			// Only the first timer is shown. For example, a device with three timers shows
			// timerList.get(0) and ignores the other two.
			if (timerList != null && timerList.size() > 0) {
				HFDeviceTimer firstTimer = timerList.get(0);
				holder.timer.setText(TimerUtil.getTimeStringAndStatus(firstTimer, me));

				// Only the two weekday timer kinds carry a flag that parseWeekTimer turns into the
				// repeat-days text.
				if (firstTimer instanceof HFWeekDayDeviceTimer) {
					HFWeekDayDeviceTimer weekDayTimer = (HFWeekDayDeviceTimer) firstTimer;
					holder.timerPeriod.setText(TimerUtil.parseWeekTimer(me,
							weekDayTimer.flag));
				} else if (firstTimer instanceof HFWeekDayPairDeviceTimer) {
					HFWeekDayPairDeviceTimer weekDayTimer = (HFWeekDayPairDeviceTimer) firstTimer;
					holder.timerPeriod.setText(TimerUtil.parseWeekTimer(me,
							weekDayTimer.flag));
				}

			} else {
				holder.timer.setText("");
				holder.timerPeriod.setText("");
			}

			// Offline rows get a non-clickable switch. Further down, the switch is also hidden and
			// a status word is shown instead.
			holder.deviceSwitch.setClickable(device.online);

			// The old listener is removed before setChecked. Otherwise a recycled row's previous
			// listener would fire on the programmatic change and send a command for the wrong
			// device.
			holder.deviceSwitch.setOnCheckedChangeListener(null);

			holder.deviceSwitch.setChecked(device.deviceSwitchStatus == HFConstants.DEVICE_SWITCH_OPENED);

			if (device.online) {

				holder.deviceSwitch
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {
								// Disables the switch for 1000 ms after each change so rapid taps
								// cannot queue overlapping commands; the handler re-enables it.
								buttonView.setClickable(false);
								me.getHandler().postDelayed(new Runnable() {
									public void run() {
										buttonView.setClickable(true);
									}
								}, 1000);
								setModule(device, isChecked);
							}
						});

				holder.deviceStatusWord.setVisibility(View.GONE);
				holder.deviceSwitch.setVisibility(View.VISIBLE);
				holder.deviceName.setTextColor(me.getResources().getColor(
						R.color.black));
			} else {
				holder.deviceStatusWord.setVisibility(View.VISIBLE);
				holder.deviceSwitch.setVisibility(View.GONE);

				holder.deviceName.setTextColor(me.getResources().getColor(
						R.color.darkgray));

				// Offline rows always use the offline light icon, overriding the type thumbnail
				// set above.
				holder.deviceThumb.setImageDrawable(me.getResources()
						.getDrawable(R.drawable.device_type_light_offline));
			}

			return convertView;
		}

	}

	private WifiBroadcastReceiver mWifiReceiver;
	private AppBroadcastReceiver mAppReceiver;
	private WifiAdmin mWifiAdmin;
	private RelativeLayout mLoadingTipContainer;
	private DrawerLayout mDrawerLayout;
	private View mLeftDrawView;
	/**
	 * Device type constant to thumbnail drawable, read by getView.
	 */
	private Map<Integer, Drawable> deviceThumbMap = new HashMap<Integer, Drawable>();
	private ListView mDeviceListView;

	// 设备列表
	private List<HFDevice> mHFDeviceList = new ArrayList<HFDevice>();
	/**
	 * Backing list for the adapter, shared by the handler branches, task callbacks, long-press
	 * delete and swipe delete; its indexes are adapter positions.
	 */
	private List<Device> mDeviceList;
	private DeviceListAdapter mDeviceListAdapter;
	private DeviceQueryByGroupTask mDeviceQueryByGroupTask;
	private DeviceGetTask mGetInfoTask;
	private DeviceGetTask mGetTimerTask;

	/**
	 * Rescan interval of 30 000 ms, used only by scanModulesRunnable.
	 */
	private final int SCAN_PERIOD = 30 * 1000;

	// 周期性扫描模块
	private Runnable scanModulesRunnable = new Runnable() {
		// Once posted, reschedules itself every SCAN_PERIOD on the activity handler until it is
		// removed from the handler.
		public void run() {
			scanModules(false);
			me.getHandler().postDelayed(scanModulesRunnable, SCAN_PERIOD);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// scanModules and queryLocalDevices read the broadcast IP from mWifiAdmin, so it is
		// created before anything else in onCreate.
		mWifiAdmin = new WifiAdmin(me);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {

		setContentView(R.layout.device_list);

		mLoadingTipContainer = (RelativeLayout) findViewById(R.id.loadingTipContainer);

		// Wrapped as a synchronized list; the adapter receives this same reference, so assigning a
		// new list to mDeviceList later would leave the adapter showing the old one.
		mDeviceList = Collections
				.synchronizedList(new ArrayList<Device>());
		mDeviceListView = (ListView) findViewById(R.id.deviceList);
		mDeviceListAdapter = new DeviceListAdapter(mDeviceList, me);
		mDeviceListView.setAdapter(mDeviceListAdapter);
		// The activity itself receives list touches for swipe detection; onTouch returns false, so
		// item clicks and long presses still reach the list.
		mDeviceListView.setOnTouchListener(this);
		mDeviceListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offline devices only get a toast. Online ones open DeviceDetailActivity with the
				// Device object as an extra, which requires Device to be serializable or
				// parcelable.
				final Device device = mDeviceList.get(position);
				if (!device.online) {
					AppToast.showShort(me,
							me.getString(R.string.msg_device_not_online));
				} else {
					Intent intent = new Intent(me, DeviceDetailActivity.class);
					intent.putExtra("device", device);
					startActivity(intent);
				}
			}
		});

		/**
		 * 长按设备列表项， 提示删除
		 */
		mDeviceListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, final int position, long id) {
						final Dialog dialog = new Dialog(me);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = LayoutInflater.from(me).inflate(
								R.layout.custom_action_list_dialog, null);
						TextView title = (TextView) view
								.findViewById(R.id.title);
						title.setText(me
								.getString(R.string.dialog_title_delete_device));
						TextView delete = (TextView) view
								.findViewById(R.id.delete);
						delete.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								// Both deviceId and mac are read at position before
								// remove(position) runs, because removing first would shift the
								// index onto the next device.
								DeviceDeleteReq req = new DeviceDeleteReq();
								req.deviceId = mDeviceList.get(position).deviceId;
								DeviceDeleteTask task = new DeviceDeleteTask(
										me);
								// The cloud delete task runs without a callback, and the row is
								// removed at once regardless of its outcome.
								task.execute(req);

								DeletedDeviceSharePref.getInstance().save(me,
										mDeviceList.get(position).mac);

								mDeviceList.remove(position);
								dialog.dismiss();
								mDeviceListAdapter.notifyDataSetChanged();
							}
						});
						dialog.setContentView(view);
						dialog.show();

						// Returning true consumes the long press so the item click handler does
						// not also open the detail screen.
						return true;
					}
				});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		LinearLayout personInfo = (LinearLayout) findViewById(R.id.personInfo);
		personInfo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(me, PersonInfoActivity.class);
				intent.putExtra("headerTitle",
						me.getString(R.string.page_title_personal_info));
				startActivity(intent);
			}
		});

		LinearLayout help = (LinearLayout) findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me, WebViewActivity.class);
				intent.putExtra("headerTitle",
						me.getString(R.string.page_title_help_info));
				intent.putExtra("webUrl", "www/help.html");
				startActivity(intent);
			}
		});

		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(me, AboutActivity.class);
				startActivity(intent);
			}
		});

		Button addDeviceBtn = (Button) findViewById(R.id.addDeviceBtn);
		addDeviceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(me, MeltetroSmartConfigActivity.class));
			}
		});

		Button unSavedBtn = (Button) findViewById(R.id.unSavedBtn);
		unSavedBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(me,
						MeltetroUnSavedModuleListActivity.class));
			}
		});

		Button logoutBtn = (Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
						final Dialog dialog = new Dialog(me);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(me).inflate(
						R.layout.custom_alert_dialog, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(me.getString(R.string.tip_alert));
				TextView message = (TextView) view.findViewById(R.id.message);
				message.setText(me.getString(R.string.msg_confirm_exit));

				Button negativeButton = (Button) view
						.findViewById(R.id.negativeButton);
				Button positiveButton = (Button) view
						.findViewById(R.id.positiveButton);
				negativeButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				positiveButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Calls AppTool.quit, then opens LoginActivity and finishes this activity
						// so back does not return to the device list.
						AppTool.quit(me);

						Intent intent = new Intent(me, LoginActivity.class);
						startActivity(intent);
						me.finish();
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
		});

		mLeftDrawView = findViewById(R.id.leftDrawer);

		// Consuming every touch on the drawer panel keeps taps from falling through to the device
		// list underneath.
		mLeftDrawView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mLeftDrawView.findViewById(R.id.hd_btn_left).setVisibility(View.GONE);
		TextView leftPanelTitleTv = (TextView) mLeftDrawView
				.findViewById(R.id.hd_title);
		leftPanelTitleTv.setText(me.getString(R.string.page_title_setting_panel));

		mWifiReceiver = new WifiBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Wi-Fi supplicant state changes trigger a silent rescan once a connection reaches
		// COMPLETED.
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(mWifiReceiver, intentFilter);

		mAppReceiver = new AppBroadcastReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		// App-defined action; each such broadcast starts a cloud device query through
		// queryRemoteDevices.
		intentFilter2.addAction("REMOTE_QUERY_BROADCAST_ACTION");
		registerReceiver(mAppReceiver, intentFilter2);

	}

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);

		TextView titleTv = (TextView) findViewById(R.id.hd_title);
		titleTv.setText(me.getString(R.string.page_title_devicelist));

		mLeftBtn.setText("");
		// Padding is saved before setBackgroundResource and restored afterwards, because setting a
		// background drawable can replace the view's padding with the drawable's own.
		int left = mLeftBtn.getPaddingLeft();
		int right = mLeftBtn.getPaddingRight();
		int top = mLeftBtn.getPaddingTop();
		int bottom = mLeftBtn.getPaddingBottom();
		mLeftBtn.setBackgroundResource(R.drawable.hd_btn_menu);
		mLeftBtn.setPadding(left, top, right, bottom);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mLeftDrawView);
			}
		});
		mLeftBtn.invalidate();

		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setBackgroundResource(R.drawable.hd_btn_refresh);
		mRightBtn.setPadding(mRightBtn.getPaddingLeft(),
				mRightBtn.getPaddingTop(), mRightBtn.getPaddingRight(),
				mRightBtn.getPaddingBottom());
		mRightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Refresh requires network; after a scan the button is disabled for 1000 ms to
				// throttle repeated taps.
				if (!AppTool.checkNetwork(me)) {
					AppToast.showLong(me, me.getString(R.string.msg_need_network));
				} else {
					scanModules(true);

					v.setClickable(false);
					me.getHandler().postDelayed(new Runnable() {
						public void run() {
							v.setClickable(true);
						}
					}, 1000);
				}
			}
		});
		mRightBtn.invalidate();

	}

	@Override
	protected void afterRender(Bundle savedInstanceState) {
		// The thumbnail map is filled before the first scan so rows drawn after it have images.
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_LIGHT, me.getResources().getDrawable(R.drawable.light));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_WATER_HEATER,
				me.getResources().getDrawable(R.drawable.water_heater));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_AIR_CONDITION,
				me.getResources().getDrawable(R.drawable.air_condition));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_KETTLE, me.getResources().getDrawable(R.drawable.kettle));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_RICE_COOKER, me.getResources().getDrawable(R.drawable.rice_cooker));
		deviceThumbMap.put(MeltetroConstants.DEVICE_TYPE_DEFAULT,
				me.getResources().getDrawable(R.drawable.default_type));

		// 首次扫描所有模块
		scanModules(true);
	}
	
	

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Heartbeat replies for bound devices: each reply whose mac matches a listed device
			// marks it online, sets mode 2, stores its IP and starts a local query.
			if (msg.what == HFConstants.WHAT_SEARCH_LOCAL_MODULES) {

				// 标识是否已经完全更新设备列表
				boolean matched = false;

				Object o = msg.obj;
				if (o != null) {
					@SuppressWarnings("unchecked")
					List<HeartBeatLRsp> heartBeatRspList = (List<HeartBeatLRsp>) o;
					for (HeartBeatLRsp rsp : heartBeatRspList) {

						// Replies whose added flag is false are skipped.
						if (!rsp.added)
							continue;

						for (Device device : mDeviceList) {
							if (rsp.mac.equals(device.mac)) {
								device.mode = 2;
								device.online = true;
								device.ip = rsp.ip;

								matched = true;

								// 查询本地模块
								LocalDealer.query(rsp.mac, rsp.ip, me);

								// Stops at the first device with the same MAC, so one reply
								// updates at most one row.
								break;
							}
						}
					}
				}

				if (!matched) {
					WebLoadingTipDialog.getInstance(me).dismiss();
					mDeviceListAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == HFConstants.WHAT_QUERY_LOCAL_MODULES) {

				Object o = msg.obj;
				if (o != null) {
					@SuppressWarnings("unchecked")
					List<LDevice> localDeviceList = (List<LDevice>) o;
					// Local query replies overwrite switch status and online state of the device
					// with the same MAC.
					for (LDevice lDevice : localDeviceList) {

						for (int i = 0; i < mDeviceList.size(); i++) {
							Device device = mDeviceList.get(i);
							if (lDevice.mac.equals(device.mac)) {
								device.deviceSwitchStatus = lDevice.deviceSwitchStatus;
								device.online = lDevice.online;

								break;
							}

						}
					}
				}

				/**
				 * 超时处理
				 */
				long currtime = System.currentTimeMillis();
				// Dismiss and redraw only when more than 5000 ms have passed since setModule
				// stamped DEVICE_OPERATE_TIME. For example, a toggle at t with a reply at t+2000
				// keeps the dialog; a reply at t+6000 refreshes.
				if (currtime - AppConstants.DEVICE_OPERATE_TIME > 5000) {
					WebLoadingTipDialog.getInstance(me).dismiss();
					mDeviceListAdapter.notifyDataSetChanged();
				}
				
			} else if(msg.what == 2){
				// 查询设备完成之后处理


				mLoadingTipContainer.setVisibility(View.GONE);

				// Reads the result of the most recent DeviceQueryByGroupTask, so this branch
				// relies on queryRemoteDevices having created that task.
				List<HFDevice> deviceList = mDeviceQueryByGroupTask.getHFDeviceList();

				DeviceGetReq getInfoReq = new DeviceGetReq();

				DeviceGetReq getTimerReq = new DeviceGetReq();

				// 删除显示的不存在的设备
				Iterator<Device> itor = mDeviceList.iterator();
				// Devices whose MAC is absent from the cloud result are dropped through the
				// iterator, which allows removal during iteration without
				// ConcurrentModificationException.
				while (itor.hasNext()) {
					Device device = itor.next();

					boolean existed = false;

					for (HFDevice dv : deviceList) {
						if (dv.mac.equals(device.mac)) {
							existed = true;

							break;
						}
					}

					if (!existed) {
						itor.remove();
					}
				}

				// 增加新添加的设备，和更新设备名称
				for (HFDevice dv : deviceList) {

					// Declared outside the loop so that, after the search, i == size means no
					// listed device has this MAC.
					int i = 0;

					DeviceSharePref.getInstance().save(me, dv.mac, dv.name, dv.type, dv.id);

					for (; i < mDeviceList.size(); i++) {
						Device device = mDeviceList.get(i);
						if (!device.mac.equals(dv.mac)){
							continue;
						}
						
						device.deviceName = dv.name;
						
						device.online = dv.online;
						
						device.deviceType = dv.type;
						device.deviceId = dv.id;

						// IP is cleared on each cloud refresh; a later heartbeat reply is what
						// sets it again.
						device.ip = null;

						// Offline devices lose their cached timers so no stale schedule is shown.
						if (!dv.online) {
							device.timerList.clear();
						}

						break;
					}

					// A new row is added only for a non-null MAC that is not the literal text
					// "null".
					if (i == mDeviceList.size() && !"null".equals(dv.mac)
							&& dv.mac != null) {

						Device newDevice = new Device();

						newDevice.deviceName = dv.name;

						newDevice.mode = 2;
						newDevice.online = dv.online;
						newDevice.mac = dv.mac;

						newDevice.deviceType = dv.type;
						newDevice.deviceId = dv.id;

						newDevice.ip = null;

						mDeviceList.add(newDevice);
					}

					// Only online devices are queued for the info and timer queries, keyed by MAC.
					if (dv.online) {
						getInfoReq.input.put(dv.mac, HFConstants.L2DATA_DEVICE_GET_INFO);
						getTimerReq.input.put(dv.mac, HFConstants.L2DATA_QUERY_ALL_TIMER);
					}
					

					// 保存到本地
					DeviceSharePref.getInstance().save(me, dv.mac, dv.name, dv.type, dv.id);
				}

				// Two sorts in a row: Collections.sort is stable, so sorting by the online
				// comparator second groups rows by online state while keeping name order within
				// each group.
				DeviceNameComparator deviceNameComparator = new DeviceNameComparator();
				Collections.sort(mDeviceList, deviceNameComparator);
				
				DeviceOnlineComparator deviceOnlineComparator = new DeviceOnlineComparator(true);
				Collections.sort(mDeviceList, deviceOnlineComparator);
				

				// With no online device there is nothing to fetch, so the local query starts at
				// once. Otherwise it starts from the timer task's callback.
				if (getInfoReq.input.size() == 0) {
					queryLocalDevices();
				}

				// 设备信息
				if (getInfoReq.input.size() > 0) {
					// The info task only copies switch status into matching devices and does not
					// redraw; the redraw comes later from the local-query or 3G path.
					mGetInfoTask = new DeviceGetTask(me, new TaskCallback() {
						public void success() {
							if (mGetInfoTask.rsp != null) {
								Map<String, L2DataParsedObj> map = mGetInfoTask.rsp.infoMap;
								

								for (Device device : mDeviceList) {
									HFDeviceParsedObj parsedObj = (HFDeviceParsedObj) map
											.get(device.mac);

									if (parsedObj != null) {
										device.deviceSwitchStatus = parsedObj.deviceSwitchStatus;
									}
								}
							}
						}

						public void fail() {
						}
					});
					mGetInfoTask.execute(getInfoReq);
				}
				

				// 定时设置
				if (getTimerReq.input.size() > 0) {
					// The timer task replaces a device's timer list only when the response has an
					// entry for its MAC. Success and failure both continue to queryLocalDevices.
					mGetTimerTask = new DeviceGetTask(me, new TaskCallback() {
						public void success() {
							if (mGetTimerTask.rsp != null) {
								Map<String, ArrayList<HFDeviceTimer>> map = mGetTimerTask.rsp.timerMap;

								for (Device device : mDeviceList) {
									ArrayList<HFDeviceTimer> timerList = map
											.get(device.mac);

									if (timerList != null) {
										device.timerList = timerList;
									}

								}
							}

							queryLocalDevices();
						}

						public void fail() {
							queryLocalDevices();
						}
					});
					mGetTimerTask.execute(getTimerReq);
				}
				
				
			} else if(msg.what == 5){
				// Writes the switch status carried in the message back to the device with that
				// MAC, redraws, then shows the operation-failed toast.
				Bundle data = msg.getData();
				
				String mac = data.getString("mac");
				int deviceSwitchStatus = data.getInt("switchStatus");
				
				for (Device device : mDeviceList) {
					if(device.mac.equals(mac)){
						device.deviceSwitchStatus = deviceSwitchStatus;
						
						break;
					}
				}
				
				mDeviceListAdapter.notifyDataSetChanged();
				
				AppToast.showShort(me,
						me.getString(R.string.msg_operate_fail));
				
			}

		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns when there is no network; no scan is started here.
		if (!AppTool.checkNetwork(me)) {
			AppToast.showShort(me, me.getString(R.string.msg_network_error));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers were registered in renderView and must be unregistered here to avoid
		// leaking the activity.
		unregisterReceiver(mWifiReceiver);
		unregisterReceiver(mAppReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(this, "onStop...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(this, "onStart...");
	}

	/**
	 * 扫描模块
	 * 
	 * @param showTip
	 */
	private void scanModules(boolean showTip) {

		// Without network nothing happens, not even the loading tip.
		boolean networkAvailable = AppTool.checkNetwork(me);

		if (networkAvailable) {

			AppToolTemp.startAppService(me, mWifiAdmin.getBroadcastIp());

			// Only showTip displays the loading dialog; it is dismissed later by the handler
			// branches or by queryLocalDevices on 3G.
			if (showTip) {
				WebLoadingTipDialog.getInstance(me).show(
						me.getString(R.string.msg_querying_device), false);

				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						me.runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}
				}).start();
			}

		}
	}

	private String mDeletedDeviceMacs;

	private void queryLocalDevices() {
		
		// On 3G no LAN broadcast is attempted; loading simply ends and the list shows cloud data
		// only.
		if(ToolUtil.is3G(me)){
			WebLoadingTipDialog.getInstance(me).dismiss();
			mDeviceListAdapter.notifyDataSetChanged();
		} else {
			mDeletedDeviceMacs = DeletedDeviceSharePref.getInstance()
					.getDeletedDeviceMacString(me);

			// Sets up UDP broadcast to the Wi-Fi broadcast address and sends a heartbeat to look
			// for devices on the local network.
			LocalDealer.createUDPBroad(mWifiAdmin.getBroadcastIp());
			LocalDealer.sendHeartBeat();
		}
	}

	private void queryRemoteDevices() {

		boolean networkAvailable = AppTool.checkNetwork(me);

		if (networkAvailable) {
			// A new task is built on every call, replacing the one the what == 2 branch reads; the
			// request carries a single default filter.
			mDeviceQueryByGroupTask = new DeviceQueryByGroupTask(me, mHFDeviceList);
			DevieQueryByGroupReq req = new DevieQueryByGroupReq();
			HFDeviceQueryByGroupFilter filter = new HFDeviceQueryByGroupFilter();
			req.subReqList.add(filter);
			mDeviceQueryByGroupTask.execute(req);

		}
	}

	private void setModule(final Device device, final boolean isChecked) {
		
		// Timestamp is stamped before any command so the handler's 5000 ms rule counts from this
		// toggle.
		AppConstants.DEVICE_OPERATE_TIME = System.currentTimeMillis();
		
		// Remote devices go through a cloud set request. Success records the new switch state
		// without redrawing.
		if (device.isRemote()) {
			DeviceSetTask task = new DeviceSetTask(me, new TaskCallback() {
				public void success() {
					if (isChecked) {
						device.deviceSwitchStatus  = HFConstants.DEVICE_SWITCH_OPENED;
					} else {
						device.deviceSwitchStatus  = HFConstants.DEVICE_SWITCH_CLOSED;
					}
				}

				public void fail() {
					
					// On cloud failure, the still-unchanged recorded state is inverted through a
					// local command. For example, recorded OPENED with the switch turned off sends
					// a local close and records CLOSED.
					if(device.deviceSwitchStatus == HFConstants.DEVICE_SWITCH_OPENED){
						LocalDealer.close(device.ip, device.mac, me);
						
						device.deviceSwitchStatus = HFConstants.DEVICE_SWITCH_CLOSED;
					} else {
						LocalDealer.open(device.ip, device.mac, me);
						
						device.deviceSwitchStatus = HFConstants.DEVICE_SWITCH_OPENED;
					}
					
					mDeviceListAdapter.notifyDataSetChanged();
					
				}
			});
			DeviceSetReq req = new DeviceSetReq();
			Map<String, String> input = new HashMap<String, String>();
			// isChecked picks the open or close payload, sent keyed by the device MAC.
			String l2data = isChecked?HFConstants.OPEN_DEVICE_L2DATA:HFConstants.CLOSE_DEVICE_L2DATA;
			input.put(device.mac, l2data);
			req.input = input;
			task.execute(req);
		} else {
			// Local devices show a blocking tip that the handler dismisses once a local reply
			// arrives more than 5000 ms after this toggle.
			WebLoadingTipDialog.getInstance(me).show(me.getString(R.string.msg_operating_device), false);

			Log.d(me.getClass().getSimpleName(), "device.ip:"+device.ip);
			if (isChecked) {
				LocalDealer.open(device.ip,  device.mac, me);
			} else {
				LocalDealer.close(device.ip, device.mac, me);
			}
		}

	}

	/**
	 * Starts a silent rescan each time the supplicant reports a completed connection; other states
	 * are ignored.
	 */
	class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			
				SupplicantState supplicantState = intent
						.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

				if (SupplicantState.isValidState(supplicantState)) {
					if (supplicantState == SupplicantState.COMPLETED) {
						scanModules(false);
					}
				}
			}

		}

	}

	class AppBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Cloud queries start only from this broadcast; the list is not requeried on a timer
			// here.
			if ("REMOTE_QUERY_BROADCAST_ACTION".equals(action)) {
				queryRemoteDevices();
			}

		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointX = (int) event.getX();
			pointY = (int) event.getY();
			// Records which row the finger went down on; pointToPosition returns INVALID_POSITION
			// over empty space.
			touchedPosition = mDeviceListView.pointToPosition(pointX, pointY);
			break;

		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();

			// 向右滑动超过 300 像素时提示删除
			if (endX - pointX > 300) {

				AppAlertDialog.show(me,
						me.getString(R.string.msg_confirm_delete_device),
						me.getString(R.string.btn_confirm_cancel),
						new AppAlertDialog.DialogInvoker() {

							public void doInvoke(DialogInterface dialog,
									int btndex) {
								if (btndex == DialogInterface.BUTTON_POSITIVE) {
									int firstVisiblePosition = mDeviceListView
											.getFirstVisiblePosition();
									Animation animation = AnimationUtils
											.loadAnimation(me, R.anim.delete);
									animation
											.setAnimationListener(deleteAnimationListener);
									// Child views are indexed from the first visible row. For
									// example, touchedPosition 7 with first visible 5 gives child
									// 2; an off-screen row yields null, which the catch absorbs.
									View view = mDeviceListView
											.getChildAt(touchedPosition
													- firstVisiblePosition);
									try {
										view.startAnimation(animation);
									} catch (NullPointerException e) {
										e.printStackTrace();
									}

								}
							}
						});

			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ListView, so scrolling and clicks keep working.
		return false;
	}

	class DeleteAnimationListener implements AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		/**
		 * The row is removed only when the delete animation ends, using the position recorded at
		 * ACTION_DOWN, and then the list is redrawn.
		 */
		public void onAnimationEnd(Animation animation) {
			try {
				mDeviceList.remove(touchedPosition);
			} catch (ArrayIndexOutOfBoundsException e) {
				LogUtil.i(me, "报个数组越界异常！    position =" + touchedPosition);
			}
			mDeviceListAdapter.notifyDataSetChanged();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * A single listener instance serves every swipe delete, since it reads touchedPosition from
	 * the activity rather than holding its own.
	 */
	private DeleteAnimationListener deleteAnimationListener = new DeleteAnimationListener();

	private class DeviceListActionTouchListener implements
			DialogInterface.OnClickListener {

		private List<Device> deviceList;
		private int position;

		public DeviceListActionTouchListener(List<Device> deviceList,
				int position) {
			this.deviceList = deviceList;
			this.position = position;
		}

		public void onClick(DialogInterface dialog, int which) {
		}

	}
}
