/*
 * Launch screen that prepares app state, then sends the user on. onCreate clears SPLASH_FINISHED,
 * initialises AppConstants and the database, and calls checkUpgrade only when the network check
 * passes. checkUpgrade starts a repeating handler tick. Once the flag is set, the tick starts the
 * app service and either opens the login activity or logs in with the saved Account. The handler,
 * returned by getHandler, also turns message codes into progress text, toasts, or a jump to the
 * login or main-page activity named in AppConstants.
 */
package com.meltetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenretor.AppConstants;
import com.fenretor.AppSharePref;
import com.fenretor.activity.MainActivity;
import com.fenretor.activity.guide.GuideActivity;
import com.fenretor.db.AppDbHelper;
import com.fenretor.ui.AppToast;
import com.fenretor.user.Account;
import com.fenretor.util.ToolUtil;
import com.fenretor.util.WifiAdmin;
import com.hf.HFConstants;
import com.hf.u.http.LoginReq;
import com.hf.u.task.LoginTask;
import com.solrovik.AppToolTemp;

public class SplashActivity extends MainActivity{
	private ProgressBar progressBar;
	public static final int SHOW_CONNECT_TOAST = 1;
	/**
	 * Amount the progress bar advances on each tick.
	 */
	private int interval=1;
	/**
	 * Tick delay in milliseconds; onCreate raises it to 3000 when no upgrade check URL is
	 * configured.
	 */
	private int delayedTime=100;
	public SplashActivity me = this;
	private WifiAdmin mWifiAdmin;
	public Handler handler = new Handler() {

		@Override

		public void handleMessage(Message msg) {
			if (msg.what == 80) {
				setProgressMessage(me.getString(R.string.msg_checking_upgrade));

			} else if (msg.what == 85) {
				setProgressMessage(me.getString(R.string.msg_start_download_upgrade_pacakge));

			} else if (msg.what == 81) {
				// Code 81 must carry a String in obj, and progressTv is assigned only when the
				// network check in onCreate passed.
				String progress = (String) msg.obj;
				progressTv.setText(progress);
				setProgressMessage(me.getString(R.string.msg_downloading_upgrade_pacakge));

			} else if (msg.what == 84) {
				setProgressMessage(me.getString(R.string.msg_upgrade_package_downloaded));

			} else if (msg.what == 83) {
				AppToast.showShort(me,me.getString(R.string.error_download_upgrade_unintegrate));

			} else if (msg.what == 10013) {
				try {
					// The target class is looked up by name; if the lookup fails the error is only
					// printed and the splash stays open.
					Class clz = Class.forName(AppConstants.LOGIN_ACTIVITY);
					Intent intent = new Intent(me, clz);
					startActivity(intent);
					me.finish();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 10011) {
				try {
					Class clz = Class.forName(AppConstants.MAIN_PAGE_ACTIVITY);
					Intent intent = new Intent(me, clz);
					intent.putExtra("headerTitle", me.getString(R.string.page_title_devicelist));
					me.startActivity(intent);

					me.finish();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	};

	private TextView progressMessage, progressTv;

	private void setProgressMessage(final String msgStr) {
		// Posted rather than applied directly, so a call from handleMessage changes the text in a
		// following message on the same thread.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				progressMessage.setText(msgStr);
			}
		});
	}

	private static String TAG = SplashActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here and set again by checkUpgrade; the tick goes on only once it is true.
		AppConstants.SPLASH_FINISHED = false;
		AppConstants.init(getApplication());

		setContentView(R.layout.splashlanch);
		String url = AppConstants.UPGRADE_CHECK_URL;
		if(url==null||url.trim().length()==0){
			delayedTime=3000;
			findViewById(R.id.progress).setVisibility(View.GONE);
			findViewById(R.id.splash_message).setVisibility(View.GONE);
		}
		// Opening and closing the writable database here runs any work the helper does on open
		// before later screens use it.
		new AppDbHelper(this).getWritableDatabase().close();
		boolean networkAvailable=ToolUtil.checkNetworkWithDialog(me);
		// When the check fails, no tick is scheduled, so nothing in this class leaves the splash.
		if(networkAvailable){
			progressTv = (TextView) findViewById(R.id.progressTv);
			this.checkUpgrade();
		}
	}

	/** Advances the progress bar, then starts the app service and logs in with the saved account. */
	public void checkUpgrade() {
		this.progressMessage = (TextView) this.findViewById(R.id.splash_message);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
		progressBar.setProgress(1);
		// The first run comes after delayedTime. SPLASH_FINISHED is set true just after this post
		// on the same thread, so that run already proceeds: after 100 ms, the bar goes from 1 to
		// 2.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				progressBar.incrementProgressBy(interval);
				if(AppConstants.SPLASH_FINISHED){
					boolean loaded=AppSharePref.getInstance().getBoolean("loaded", false);
					loaded=true;
					mWifiAdmin = new WifiAdmin(SplashActivity.this);
					AppToolTemp.startAppService(me, mWifiAdmin.getBroadcastIp());
					if(loaded){
						String _userName = Account.getSingle().userName;
						String _password = Account.getSingle().password;
						// A missing or empty user name or password leaves nothing to log in with,
						// so the login screen opens instead.
						if (_userName == null || _userName.length() == 0 || _password == null
								|| _password.length() == 0) {
							try {
								Class clz = Class.forName(AppConstants.LOGIN_ACTIVITY);
								Intent intent = new Intent(me, clz);
								startActivity(intent);
								me.finish();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							// The request pairs the client id with this device's MAC address and
							// the saved credentials.
							String mac = ToolUtil.getLocalMacAddress(me);
							LoginReq req = new LoginReq(HFConstants.CLIENT_ID, mac);
							req.userName = Account.getSingle().userName;
							req.password = Account.getSingle().password;
							LoginTask task = new LoginTask(me, true, null);
							task.execute(req);
						}
					}else{
						Intent intent=new Intent(SplashActivity.this, GuideActivity.class);
						startActivity(intent);
					}
				}else{
					// Not ready yet, so the tick runs again after another delayedTime.
					handler.postDelayed(this, delayedTime);
				}
			}
			
		},delayedTime);
		AppConstants.SPLASH_FINISHED=true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs; without setIntent, getIntent keeps returning the intent that launched the
		// activity.
		Log.i(TAG, "onNewIntent");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Left empty; the splash layout comes from setContentView in onCreate.
	 */
	@Override
	protected void renderView(Bundle savedInstanceState) {
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void renderFooter(Bundle savedInstanceState) {
	}
}
