package com.meltetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ModuleStub;

/**
 * Starts the app in its host: the manifest's launcher activity, with Wi-Fi connected and the stand-ins of
 * stubs/ running, and prints what each screen shows as it goes on. Not part of the test suite; README names
 * the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.freshStart();
		TestSupport.wifiConnected();
		TestSupport.startCloud();
		ModuleStub modules = ModuleStub.start(TestSupport.MODULE_IP, 38899, "ACCF23000001");
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.meltetro");
			Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			for (int i = 0; i < 3 && screen != null; i++) {
				print(screen);
				// This is a final copy because screen is reassigned and the lambda can only
				// capture an effectively final variable.
				final Activity current = screen;
				// waitFor gives up after 10 s, and the next intent is then null, so the loop ends.
				TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
				Intent next = shadowOf(current).getNextStartedActivity();
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			modules.stop();
			TestSupport.stopCloud();
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		dump(screen.getWindow().getDecorView(), "  ");
	}

	private static void dump(View view, String indent) {
		// A hidden view's children are skipped along with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The indent is passed on unchanged, so the output is a flat list rather than a
				// nested tree.
				dump(group.getChildAt(i), indent);
			}
		}
	}
}
