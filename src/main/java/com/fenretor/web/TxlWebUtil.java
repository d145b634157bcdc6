/*
 * Configures WebViews and tracks the view most recently touched. settingWebView turns on
 * JavaScript, DOM and database storage and geolocation. setTouch installs a listener that stores
 * each touched view in a static field, which getTouchedView reads back.
 */
package com.fenretor.web;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenretor.util.LogUtil;

public class TxlWebUtil {
	private static View touchedView;
	
	public static View getTouchedView() {
		return touchedView;
	}
	
	/**
	 * 设置webview的属性
	 * @param wv
	 * @param ctx
	 */
	public static void settingWebView(WebView wv,Activity ctx){
		WebSettings settings=wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		settings.setDatabaseEnabled(true);
		// getDir gives a private app directory, so the web database files stay inside the app's
		// own storage.
		String databasePath = ctx.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setBuiltInZoomControls(false);
		// A scale of 0 leaves the initial zoom to the WebView's default.
		wv.setInitialScale(0);
	}
	
	/**
	 * 设置webview的触摸事件
	 * @param wv
	 * @param ctx
	 */
	public static void setTouch(WebView wv,Activity ctx){
		wv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				LogUtil.i(TxlWebUtil.class.getSimpleName(), v.getClass().getSimpleName());
				touchedView = v;
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Both press and release request focus, so fields inside the page can take
					// input after a tap.
					v.requestFocusFromTouch();
					break;
				}
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// clicks normally.
				return false;
			}
		});
	}
}
