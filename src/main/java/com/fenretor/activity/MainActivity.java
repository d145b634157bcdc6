/*
 * Abstract activity base that registers itself in AppConstants as the current activity. Its
 * onCreate runs a fixed render pipeline: beforeRender, renderView, renderHeader, renderFooter,
 * afterRender. Subclasses must supply renderView, renderFooter and a Handler; the other steps are
 * optional hooks. On the task root, onKeyUp turns the back key into a double-press exit. The first
 * press shows a toast, and a second press within two seconds either kills the process, if a
 * network error was recorded, or sends the user to the home screen.
 */
package com.fenretor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.fenretor.AppConstants;
import com.fenretor.ui.AppToast;
import com.fenretor.util.LogFileUtil;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ResUtil;

/**
 * activity父类
 * 
 */
public abstract class MainActivity extends Activity {
	public TextView mTitle;
	public Button mLeftBtn, mRightBtn;
	private long lastTime;

	public MainActivity me = this;
	private long exitTime = 0;
	public boolean homePressed = false;
	private String TAG = MainActivity.class.getSimpleName();

	/**
	 * 获取当前Activity的handler
	 * 
	 * @return
	 */
	public abstract Handler getHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the render hooks run, so code they call already sees this activity in
		// AppConstants.
		AppConstants.APP_MAIN_ACTIVITY = me;
		AppConstants.APP_ACTIVITY = me;
		beforeRender(savedInstanceState);
		renderView(savedInstanceState);
		renderHeader(savedInstanceState);
		renderFooter(savedInstanceState);
		afterRender(savedInstanceState);
		homePressed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(me.getApplication() == null)
			LogFileUtil.info("MainActivity....onStart....me.getApplication() is null....");
		AppConstants.init(me.getApplication());
	}

	/**
	 * 布局预处理
	 * 
	 * @param savedInstanceState
	 */
	protected void beforeRender(Bundle savedInstanceState) {
	}

	/**
	 * 布局后处理
	 * 
	 * @param savedInstanceState
	 */
	protected void afterRender(Bundle savedInstanceState) {
	}

	/**
	 * 渲染头部
	 */
	protected void renderHeader(Bundle savedInstanceState) {

	}

	/**
	 * 渲染主体
	 */
	protected abstract void renderView(Bundle savedInstanceState);

	/**
	 * 渲染尾部
	 */
	protected abstract void renderFooter(Bundle savedInstanceState);

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume so AppConstants points at whichever activity has come back to
		// the foreground.
		AppConstants.APP_MAIN_ACTIVITY = me;
		AppConstants.APP_ACTIVITY = me;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && me.isTaskRoot()) {
			long currentTime = System.currentTimeMillis();
			long intervalTime = currentTime - lastTime;

			if (intervalTime < 1000) {
				lastTime = currentTime;
				return true;
			}

			// When LOADING_TIP_DISMISS_NOW is set, this press only clears the flag and falls
			// through to the default back handling.
			if (!AppConstants.LOADING_TIP_DISMISS_NOW) {
					// Example: a press at t=0 shows the toast and records exitTime; a press at
					// t=1500 ms exits, while one at t=2500 ms shows the toast again.
					if (System.currentTimeMillis() - exitTime > 2000) {
						LogUtil.d(TAG, "onKeyUp.....KEYCODE_BACK...");
						AppToast.showLong(me,
								ResUtil.getString(me, "msg_once_again_exist"));
						exitTime = System.currentTimeMillis();
					} else {
						if(AppConstants.EXIST_ERROR){
							LogUtil.d(TAG, "onKeyUp....KEYCODE_BACK...AppConstants.EXIST_ERROR...");
							me.finish();
							Process.killProcess(Process.myPid());
						}else{
							LogUtil.d(TAG, "onKeyUp....KEYCODE_BACK...CATEGORY_HOME...");
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addCategory(Intent.CATEGORY_HOME);
							startActivity(i);
						}
					}
					// Consumed in both branches so the default back handling does not also finish
					// the activity.
					return true;
			} else {
				AppConstants.LOADING_TIP_DISMISS_NOW = false;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

}
