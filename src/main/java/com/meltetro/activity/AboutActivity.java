/*
 * Shows the about screen. renderView loads the layout, fills the version label from two string
 * resources, and wires two click handlers: the upgrade-check label only shows a short toast, and
 * the about-us label opens WebViewActivity with a page title and a local page path as intent
 * extras. The handler returned by getHandler ignores every message.
 */
package com.meltetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenretor.ui.AppToast;
import com.meltetro.R;
import com.solrovik.activity.MainActivityAdapter;
import com.solrovik.web.WebViewActivity;

public class AboutActivity extends MainActivityAdapter {

	private TextView mAboutus;
	private TextView mAppCheckUpgrade;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		setContentView(R.layout.about);

		mAboutus = (TextView) findViewById(R.id.aboutus);

		final TextView appVersionTv = (TextView) findViewById(R.id.appVersion);
		// The label reads the appVersion string, one space, then the apkVersionName string.
		appVersionTv.setText(me.getString(R.string.appVersion) + " " + me.getString(R.string.apkVersionName));

		mAppCheckUpgrade = (TextView) findViewById(R.id.appCheckUpgrade);

		mAppCheckUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppToast.showShort(me, "Server not support!");
			}
		});

		mAboutus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, WebViewActivity.class);
				intent.putExtra("headerTitle", me.getString(R.string.page_title_aboutus));
				// The path is relative and is passed unchanged under the key webUrl, with the
				// title under headerTitle.
				intent.putExtra("webUrl", "www/about_us.html");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void renderHeader(Bundle savedInstanceState) {
		super.renderHeader(savedInstanceState);
	}
}
