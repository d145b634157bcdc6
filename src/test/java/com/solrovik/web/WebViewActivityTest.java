package com.solrovik.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenretor.web.TxlWebUtil;
import com.meltetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen shows its title and loads the asset page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void showsTitleAndLoadsAssetPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("headerTitle", "About us");
		intent.putExtra("webUrl", "www/about_us.html");
		WebViewActivity act = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertEquals("About us", ((TextView) act.findViewById(R.id.hd_title)).getText().toString());
		WebView wv = (WebView) act.findViewById(R.id.wv);
		assertEquals("file:///android_asset/www/about_us.html", shadowOf(wv).getLastLoadedUrl());
		// A single down event at (1, 1) inside the view is enough for it to be recorded.
		wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertSame(wv, TxlWebUtil.getTouchedView());
	}
}
