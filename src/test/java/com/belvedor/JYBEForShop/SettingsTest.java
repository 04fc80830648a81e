/*
 * Checks the settings screen's links to About and CheckUpdate and its back button. It also checks
 * that About and Disclaimer show their titles and their visible body text from string resources.
 * Unlike About's, Disclaimer's back button also starts SystemSet.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and the About and Disclaimer screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// This class does not extend TestSupport, so no server is started; only pending main
		// looper work is run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void systemSetOpensAboutAndCheckUpdate() {
		SystemSet set = Robolectric.buildActivity(SystemSet.class).setup().get();
		assertEquals("系统设置", title(set));
		set.findViewById(R.id.systemset_tv_about).performClick();
		// Reads the activity started by the last click from the shadow's queue.
		assertEquals(About.class.getName(), next(set));
		set.findViewById(R.id.systemset_tv_checkupdate).performClick();
		assertEquals(CheckUpdate.class.getName(), next(set));
		set.findViewById(R.id.title_bar_back_btn).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void aboutAndDisclaimerShowTheirTexts() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("关于我们", title(about));
		// The message must sit in a TextView that is shown on screen, not merely present in the
		// layout.
		assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_msg)));
		about.findViewById(R.id.title_bar_back_btn).performClick();
		assertTrue(about.isFinishing());

		Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
		assertEquals("免责申明", title(disclaimer));
		assertTrue(shows(disclaimer.getWindow().getDecorView(), disclaimer.getString(R.string.disclaimer_value)));
		disclaimer.findViewById(R.id.title_bar_back_btn).performClick();
		// Back from Disclaimer opens SystemSet before finishing, while About only finishes.
		assertEquals(SystemSet.class.getName(), next(disclaimer));
		assertTrue(disclaimer.isFinishing());
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_bar_content_tv)).getText().toString();
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Searches the view tree depth first; a TextView matches on exact text plus isShown, a group
	 * matches if any child does, and any other view gives false.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString()) && v.isShown();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
