/*
 * Drives the back-key handling of MainActivity through WebViewActivity, which the assignment shows
 * is one. Each test starts from TestSupport.freshStart, and back() sends a KEYCODE_BACK key-up to
 * onKeyUp. What a press does depends on the time of the previous press and on the static flags
 * EXIST_ERROR and LOADING_TIP_DISMISS_NOW.
 */
package com.fenretor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.fenretor.AppConstants;
import com.fenretor.ui.WebLoadingTipDialog;
import com.meltetro.R;
import com.meltetro.TestSupport;
import com.solrovik.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The back key on a task root. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity act;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		act = Robolectric.buildActivity(WebViewActivity.class).setup().get();
	}

	private boolean back() {
		return act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void secondPressWithinTwoSecondsGoesHome() throws Exception {
		// A first press only shows the "once again" toast and starts nothing.
		assertTrue(back());
		assertEquals(act.getString(R.string.msg_once_again_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		// After more than 2 s (the wall clock; moved back here) the press counts as a first one again.
		Field exitTime = MainActivity.class.getDeclaredField("exitTime");
		exitTime.setAccessible(true);
		exitTime.setLong(act, System.currentTimeMillis() - 2500);
		assertTrue(back());
		assertNull(shadowOf(act).getNextStartedActivity());

		// Pressed again within 2 s, the activity starts the home screen but does not finish.
		assertTrue(back());
		Intent home = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(act.isFinishing());
	}

	@Test
	public void afterNetworkErrorSecondPressEndsProcess() {
		// With this flag set, the second press finishes the activity and kills the process instead
		// of going home.
		AppConstants.EXIST_ERROR = true;
		back();
		back();
		assertTrue(act.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void pressAfterCancelledTipOnlyClearsFlag() {
		WebLoadingTipDialog.getInstance(act).show("loading");
		ShadowDialog.getLatestDialog().cancel();
		// The main looper is run so the dialog's cancel handling sets the flag before the press.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppConstants.LOADING_TIP_DISMISS_NOW);
		back();
		// The press only clears the flag, and no toast is shown.
		assertFalse(AppConstants.LOADING_TIP_DISMISS_NOW);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
