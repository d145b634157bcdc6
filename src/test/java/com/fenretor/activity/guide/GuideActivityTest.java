/*
 * Runs GuideActivity and checks its pager against the row of dots and the start button. The dots
 * and the button follow the current page both when the pager moves and when a dot is clicked. The
 * start button stores the "loaded" flag before opening LoginActivity.
 */
package com.fenretor.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenretor.AppSharePref;
import com.meltetro.R;
import com.meltetro.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Three guide pages, the dot follows the page, the start button on the last page. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void dotsFollowPagesAndStartOpensAfterGuideActivity() {
		GuideActivity act = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager vp = (ViewPager) act.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) act.findViewById(R.id.ll);
		View start = act.findViewById(R.id.guide_start);
		assertEquals(3, vp.getAdapter().getCount());
		// The current page's dot is the disabled one.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(2).isEnabled());

		// On the last page the start button shows.
		vp.setCurrentItem(2);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertEquals(View.VISIBLE, start.getVisibility());

		// A click on a dot turns to its page.
		dots.getChildAt(1).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertFalse(dots.getChildAt(1).isEnabled());
		// Away from the last page the button is invisible, not gone.
		assertEquals(View.INVISIBLE, start.getVisibility());

		vp.setCurrentItem(2);
		// Starting sets "loaded", opens LoginActivity and finishes the guide.
		start.performClick();
		assertTrue(AppSharePref.getInstance().getBoolean("loaded", false));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
