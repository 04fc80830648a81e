/*
 * Opens the profile screen for shop 2 and checks the five fields loaded from the server. It then
 * edits and saves them and opens a fresh screen to see the saved values come back. FIELDS fixes
 * the order of both the expected strings and the edited values.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** UserInfo: the shop's profile loaded from the server, edited, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {
	/**
	 * Shared by texts() and the edit loop; reordering it changes both the joined string expected
	 * and which value goes into which field.
	 */
	private static final int[] FIELDS = {R.id.userinfo_truename_et, R.id.userinfo_username_et,
			R.id.userinfo_phone_et, R.id.userinfo_email_et, R.id.userinfo_qq_et};

	@Before
	public void setUp() throws Exception {
		TestSupport.loginAs("2", "shop2", "654321");
	}

	@Test
	public void profileIsLoadedSavedAndShownAgain() throws Exception {
		UserInfo activity = open();
		assertEquals("二号店|shop2|13800000002|shop2@example.com|100002", texts(activity));

		String[] edited = {"二号店新", "shop2", "13900000022", "new2@example.com", "200002"};
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) activity.findViewById(FIELDS[i])).setText(edited[i]);
		}
		activity.findViewById(R.id.userinfo_save_button).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000022", server.shop("2").phone);

		// A second activity, so the values come from a new server load and not from the edited
		// views.
		assertEquals(String.join("|", edited), texts(open()));
	}

	private UserInfo open() throws Exception {
		UserInfo activity = Robolectric.buildActivity(UserInfo.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.userinfo_username_et);
		// The username field fills only when the load reply arrives, so a non-empty field means
		// the screen is ready.
		TestSupport.waitFor(() -> name.length() > 0);
		return activity;
	}

	private String texts(UserInfo activity) {
		StringBuilder b = new StringBuilder();
		for (int id : FIELDS) {
			// A separator goes before every value except the first.
			b.append(b.length() > 0 ? "|" : "").append(((TextView) activity.findViewById(id)).getText());
		}
		return b.toString();
	}
}
