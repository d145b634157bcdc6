/*
 * Shows a page from the app's assets in a WebView prepared by TxlWebUtil, loading it once when the
 * view is rendered.
 */
package com.solrovik.web;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.fenretor.web.TxlWebUtil;
import com.meltetro.R;
import com.solrovik.activity.MainActivityAdapter;

/**
 * Shows an asset page: the "webUrl" extra is a path under assets (such as www/help.html), the
 * "headerTitle" extra the title.
 */
public class WebViewActivity extends MainActivityAdapter {
	/**
	 * The handler is created with the activity, so it posts to the thread that constructed it, and
	 * getHandler always hands out this one instance.
	 */
	private Handler handler = new Handler();
	private WebView mWebView;

	@Override
	protected void renderView(Bundle savedInstanceState) {
		setContentView(R.layout.lb_web_info);
		mWebView = (WebView) findViewById(R.id.wv);
		TxlWebUtil.settingWebView(mWebView, me);
		TxlWebUtil.setTouch(mWebView, me);
		// A missing "webUrl" extra is concatenated as the text "null".
		mWebView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("webUrl"));
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
