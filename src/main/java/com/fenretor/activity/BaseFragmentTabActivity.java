package com.fenretor.activity;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * fragmenttabActivity基类
 * 
 */
public abstract class BaseFragmentTabActivity extends FragmentActivity {
	
	/**
	 * 获取当前Activity的handler
	 * 
	 * @return
	 */
	public abstract Handler getHandler();
	
}
